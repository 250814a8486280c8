/*
 * Shows a list of homes, one row per home with its name, and reports a press on any row to an
 * optional listener. The list is set through update, which also tells attached views to refresh.
 */
package com.veltanix.smarthome.commons.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Home;

import java.util.List;

public final class HomeAdapter extends BaseAdapter {

    public static interface ViewListener {
        public void onHomePressed();
    }

    private final Context context;
    private List<Home> homes;
    public ViewListener viewListener;

    public HomeAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Replacing the list is the only way to change what is shown; notifyDataSetChanged makes the
     * ListView call getCount and getView again. Passing null empties the list.
     */
    public void update(List<Home> homes) {
        this.homes = homes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (homes == null)
            return 0;
        return homes.size();
    }

    @Override
    public Home getItem(int i) {
        return homes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A row is inflated only when none is offered for reuse; a recycled row is kept and has
        // its name and listener overwritten below.
        if (view == null)
            view = View.inflate(context, R.layout.list_item, null);

        Home home = getItem(position);
        TextView text = (TextView) view.findViewById(R.id.name);
        text.setText(home.name);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be assigned or cleared after rows
                // exist; with none set, the press is ignored.
                if (viewListener == null)
                    return;
                Home home = getItem(position);
                viewListener.onHomePressed();
            }
        });

        return view;
    }
}
