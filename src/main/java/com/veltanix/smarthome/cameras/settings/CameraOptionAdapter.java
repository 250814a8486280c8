/*
 * Binds a list of observable camera options to list rows. update stores the list and refreshes the
 * view, and getView creates or recycles a row, subscribes it to its option and wires its click. A
 * click on a CameraToggleOption flips its state and reports onOptionChanged. A click on any other
 * item reports onOptionPressed. Both reports go through a Callback that exists only when the given
 * context implements it.
 */
package com.veltanix.smarthome.cameras.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltanix.smarthome.commons.models.Observable;

import java.util.List;

public final class CameraOptionAdapter extends BaseAdapter {

    public interface Callback {
        public void onOptionChanged(Object option);
        public void onOptionPressed(Object option);
    }

    private final Context context;
    private Callback callback;
    private List<Observable> items;

    public CameraOptionAdapter(final Context context) {
        this.context = context;
        // Otherwise callback stays null, so toggles still flip on click but nothing is notified.
        if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    /**
     * Must be called before the list asks for rows, because items is null until then and getCount
     * would fail.
     */
    public final void update(final List<Observable> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return findItem(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    private Observable findItem(int position) {
        return items.get(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view still observes the option it showed last, which is found through its
        // tag. Unsubscribing it first keeps that option from updating a row that now shows a
        // different one.
        if (convertView == null) {
            convertView = new OptionView(context);
        } else {
            ((Observable) convertView.getTag()).removeObserver(convertView);
        }

        final Observable item = findItem(position);
        item.addObserver(convertView);
        convertView.setTag(item);

        if (item instanceof CameraToggleOption) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CameraToggleOption) item).toggle();
                    if (callback != null) {
                        callback.onOptionChanged(item);
                    }
                }
            });
        } else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onOptionPressed(item);
                    }
                }
            });
        }

        return convertView;
    }

}
