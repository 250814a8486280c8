/*
 * Lists every month as a checkable dropdown row for a spinner, taking the months from
 * Month.getValues in the order that method returns them.
 */
package com.veltanix.smarthome.commons.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.veltanix.smarthome.commons.models.time.Month;
import com.veltanix.smarthome.commons.utils.Resources;

import java.util.Arrays;
import java.util.List;

public final class MonthAdapter extends BaseAdapter {

    private final Context context;
    private final List<Month> months;
    /**
     * One flag per month at the same index as in months, all set to true at construction.
     */
    private final boolean[] checks;

    public MonthAdapter(Context context) {
        super();
        this.context = context;
        this.months = Month.getValues();
        this.checks = new boolean[months.size()];
        Arrays.fill(checks, true);
    }

    @Override
    public int getCount() {
        return months.size();
    }

    @Override
    public Month getItem(int position) {
        // Out-of-range positions, such as -1 or getCount(), give null rather than throwing.
        if (position < 0 || position >= months.size())
            return null;
        return months.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view;
        // Background and check mark are set only when a row is inflated; a reused row already has
        // them, so only its text changes per bind.
        if (convertView == null) {
            view = (CheckedTextView)
                    LayoutInflater.from(context).inflate(
                            android.R.layout.simple_spinner_dropdown_item, parent,
                            false);
            view.setBackgroundColor(Color.WHITE);

            view.setCheckMarkDrawable(Resources.getThemedResource(context));
        } else {
            view = (CheckedTextView) convertView;
        }
        // The ListView asks only for positions below getCount, so getItem does not return null
        // here.
        view.setText(getItem(position).name);

        return view;
    }

}
