/*
 * Feeds an action editor's view models into a RecyclerView, one row per Observable. Each model's
 * class is mapped to a numeric view type, and each view type to a picker view that the adapter
 * constructs in code. The row's view is registered as an observer of its model. Registration
 * follows binding, recycling and window attachment, so a view listens to its model only while it
 * is shown.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.SectionHeader;
import com.veltanix.smarthome.commons.utils.Classes;
import com.veltanix.smarthome.ics2000.features.actions.NotificationViewModel;
import com.veltanix.smarthome.ics2000.features.actions.modify.actuators.ActuatorActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.actuators.ActuatorActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.actuators.BrelActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.actuators.BrelActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.actuators.SomfyActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.actuators.SomfyActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.doorbells.ChimeActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.doorbells.ChimeActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.lighting.DimmerActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.lighting.DimmerActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.lighting.SwitchActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.lighting.SwitchActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.lighting.ZigbeeLightActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.lighting.ZigbeeLightActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.notification.NotificationActionView;
import com.veltanix.smarthome.ics2000.features.actions.modify.rule.RuleActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.rule.RuleActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.scene.SceneActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.scene.SceneActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.security.SecurityActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.security.SecurityDeviceActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.security.SirenActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.security.SirenActionPickerView;
import com.veltanix.smarthome.views.ics2000.SectionHeaderView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ActionEditAdapter extends RecyclerView.Adapter<ActionEditAdapter.ViewHolder> {
    /**
     * Set directly by ActionEditFragment. A null list counts as empty, because getItemCount then
     * returns 0 and no position is ever looked up.
     */
    List<Observable> items;
    /**
     * Maps a model class to a view type and is walked in insertion order by getItemViewType. If
     * one listed class is a subtype of another, the subtype must be inserted first, or the broader
     * entry wins.
     */
    private Map<Class, Integer> viewTypes = new LinkedHashMap<>();

    /**
     * Pairs a row view with the model it was bound to. The view itself is what gets added to and
     * removed from the model's observers.
     */
    final static class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        /**
         * The model this holder was bound to last. The attach listener and onViewRecycled use it
         * to unregister the view.
         */
        Observable item;

        ViewHolder(View view) {
            super(view);
            this.view = view;
            // Observation follows the window attachment, so views torn down with their screen
            // stop observing their item and start again when attached anew.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (item != null) {
                        // Removing before adding keeps the view registered only once, even if
                        // attach fires again without a detach in between.
                        item.removeObserver(v);
                        item.addObserver(v);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Detaching, for example when the list leaves the screen, stops the view from
                    // receiving updates for its model until it is attached again.
                    if (item != null) {
                        item.removeObserver(v);
                    }
                }
            });
        }
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, int position) {
        Observable vm = getItem(position);
        viewHolder.item = vm;
        // Removing first means that rebinding a holder to the same model leaves a single
        // registration rather than two.
        vm.removeObserver(viewHolder.view);
        vm.addObserver(viewHolder.view);
    }

    @Override
    public final void onViewRecycled(ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        // The item bound last is kept on the holder, so its observer is removed even when the
        // item has left the adapter.
        if (viewHolder.item != null) {
            viewHolder.item.removeObserver(viewHolder.view);
        }
    }

    /**
     * These numbers must agree with the cases in onCreateViewHolder. For instance, SceneActionEdit
     * gets 1, and case 1 builds a SceneActionPickerView.
     */
    ActionEditAdapter() {
        viewTypes.put(SectionHeader.class, 0);
        viewTypes.put(NotificationViewModel.class, 11);
        viewTypes.put(RuleActionEdit.class, 2);
        viewTypes.put(SceneActionEdit.class, 1);
        viewTypes.put(ZigbeeLightActionEdit.class, 12);
        viewTypes.put(SecurityDeviceActionEdit.class, 9);
        viewTypes.put(SirenActionEdit.class, 10);
        viewTypes.put(ChimeActionEdit.class, 8);
        viewTypes.put(BrelActionEdit.class, 6);
        viewTypes.put(SomfyActionEdit.class, 7);
        viewTypes.put(ActuatorActionEdit.class, 5);
        viewTypes.put(DimmerActionEdit.class, 4);
        viewTypes.put(SwitchActionEdit.class, 3);
    }

    @Override
    public final int getItemViewType(int position) {
        Observable vm = getItem(position);
        // Returns the value of the first class that Classes.isAssignableFrom matches for the
        // model, in the order the constructor inserted them.
        for (Class clazz : viewTypes.keySet()) {
            if (Classes.isAssignableFrom(vm, clazz)) {
                return viewTypes.get(clazz);
            }
        }

        // No match gives -1, which onCreateViewHolder handles through its default branch.
        return -1;
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private Observable getItem(int position) {
        return items.get(position);
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view;
        // Each view is created in code with the parent's context rather than inflated from a
        // layout.
        switch (viewType) {
            case 0:
                view = new SectionHeaderView(context);
                break;
            case 1:
                view = new SceneActionPickerView(context);
                break;
            case 2:
                view = new RuleActionPickerView(context);
                break;
            case 3:
                view = new SwitchActionPickerView(context);
                break;
            case 4:
                view = new DimmerActionPickerView(context);
                break;
            case 5:
                view = new ActuatorActionPickerView(context);
                break;
            case 6:
                view = new BrelActionPickerView(context);
                break;
            case 7:
                view = new SomfyActionPickerView(context);
                break;
            case 8:
                view = new ChimeActionPickerView(context);
                break;
            case 9:
                view = new SecurityActionPickerView(context);
                break;
            case 10:
                view = new SirenActionPickerView(context);
                break;
            case 11:
                view = new NotificationActionView(context);
                break;
            case 12:
                view = new ZigbeeLightActionPickerView(context);
                break;
            // Covers -1 and any number without a case, so an unknown model still gets a
            // SectionHeaderView row.
            default:
                view = new SectionHeaderView(context);
                break;
        }
        return new ViewHolder(view);
    }
}
