/*
 * Shows a list of observable items in a RecyclerView, with one condition_type_item row per item,
 * and registers each row's root view as an observer of its item. Binding first detaches the view
 * from the new item and then reattaches it. Recycling detaches the view from the item stored in
 * the holder at bind time, so the view stops receiving that item's updates.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Observable;

import java.util.List;

public final class ConditionTypeAdapter extends RecyclerView.Adapter {
    /**
     * The owning fragment assigns this directly, with no copy. A null value is treated as empty.
     */
    List<? extends Observable> items;

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        Observable item = this.getItem(position);
        // Remove first so the view is never registered twice on the same item
        item.removeObserver(viewHolder.view);
        item.addObserver(viewHolder.view);
        // Stored so that onViewRecycled can detach the view from this same item later.
        viewHolder.item = item;
    }

    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        ViewHolder viewHolder = (ViewHolder)holder;
        super.onViewRecycled(viewHolder);
        // Detach from the item kept at bind time, which may no longer be in the adapter.
        if(viewHolder.item != null) {
            viewHolder.item.removeObserver(viewHolder.view);
            viewHolder.item = null;
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.condition_type_item, parent, false));
    }

    public final int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any items arrive.
        return this.items == null?0:this.items.size();
    }

    private Observable getItem(int position) {
        return this.items.get(position);
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        /**
         * The item this row was last bound to. It is null after recycling until the next bind.
         */
        Observable item;

        ViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }
}
