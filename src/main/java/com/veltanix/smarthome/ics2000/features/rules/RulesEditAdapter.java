/*
 * List adapter that shows one RuleEditView per Item and passes text edits and delete taps to the
 * Callback. A recycled view first stops observing the Item it showed, then observes the new Item
 * and is tagged with it. The tag is how the next recycle finds the old Item.
 */
package com.veltanix.smarthome.ics2000.features.rules;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.views.ics2000.RuleEditView;

import java.util.ArrayList;
import java.util.List;

public final class RulesEditAdapter extends BaseAdapter {
    /**
     * The activity replaces this list wholesale and then calls notifyDataSetChanged; null counts
     * as empty.
     */
    List<Item> items = new ArrayList<Item>();
    final private Context context;
    /**
     * Must be set before any view is built, because the listeners call it directly.
     */
    Callback callback;

    public RulesEditAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    private Item getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Positions serve as ids, so ids are not stable when the list is replaced.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RuleEditView ruleEditView = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.rule_edit_item, null);
            ruleEditView = (RuleEditView) convertView;
        } else {
            ruleEditView = (RuleEditView) convertView;
            // The tag holds the Item from the previous bind, set at the end of the last getView
            // call.
            Item tag = (Item) ruleEditView.getTag();
            tag.removeObserver(ruleEditView);
        }

        final Item item = getItemAt(position);

        // Listeners capture the Item for this position, so edits and deletes refer to the row's
        // current Item.
        ruleEditView.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                callback.onNameChanged(item, s);
            }
        });

        ruleEditView.setDeleteAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDeletePressed(item);
            }
        });

        item.addObserver(ruleEditView);
        ruleEditView.setTag(item);

        return convertView;
    }

    public interface Callback {
        void onNameChanged(Item item, Editable editable);

        void onDeletePressed(Item item);
    }

    /**
     * Holds the name as typed; the activity writes it, and a changed value is compared against the
     * rule's name on save.
     */
    public static final class Item extends SimpleObservable {

        public String name;

        public Item(String name) {
            this.name = name;
            post(this);
        }

    }
}
