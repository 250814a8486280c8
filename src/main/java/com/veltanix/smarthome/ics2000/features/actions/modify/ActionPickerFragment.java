package com.veltanix.smarthome.ics2000.features.actions.modify;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.GroupAction;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.ics2000.features.actions.NotificationViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Action picker helpers shared by the screens that host ActionPickerFragment2.
 */
public final class ActionPickerFragment {

    /**
     * Turns one checked picker row into the actions it stands for.
     */
    public static final class Mapper {

        /**
         * A notification row gives its notification. An entity row (device, scene, rule or
         * security module) gives one action per state its buttons set, in state index order; a
         * Zigbee light group gives group actions that also update its members. Section headers and
         * rows without a chosen state give nothing.
         */
        public static Collection<IAction> extractFrom(Observable row) {
            final List<IAction> actions = new ArrayList<>();
            if (row instanceof NotificationViewModel) {
                final NotificationViewModel viewModel = (NotificationViewModel) row;
                if (!viewModel.notification.isEmpty()) {
                    actions.add(viewModel.notification);
                }
            } else if (row instanceof Entity) {
                final Entity entity = (Entity) row;
                for (Map.Entry<Integer, Long> state : entity.states.entrySet()) {
                    actions.add(entity instanceof ZigbeeLightGroup
                            ? new GroupAction(entity, state.getKey(), state.getValue(), true)
                            : new Action(entity, state.getKey(), state.getValue()));
                }
            }
            return actions;
        }
    }
}
