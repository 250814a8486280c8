/*
 * Chooses the editor view model for an action. Notifications get a NotificationViewModel. An
 * Action is classified by the class of the entity it targets, looked up in the types table, and a
 * switch over the resulting Type builds the matching editor from the entity, cast to its class,
 * and the action itself. Anything that cannot be classified, and any other kind of action, falls
 * back to a SectionHeader with an empty title.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.SectionHeader;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.actions.Notification;
import com.veltanix.smarthome.commons.models.devices._433.Actuator;
import com.veltanix.smarthome.commons.models.devices._433.Chime;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices._433.DuskSensor;
import com.veltanix.smarthome.commons.models.devices._433.Switch;
import com.veltanix.smarthome.commons.models.devices.brel.BrelActuator;
import com.veltanix.smarthome.commons.models.devices.security.SecurityDevice;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.models.devices.somfy.SomfyActuator;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.utils.Classes;
import com.veltanix.smarthome.ics2000.features.actions.NotificationViewModel;
import com.veltanix.smarthome.ics2000.features.actions.modify.actuators.ActuatorActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.actuators.BrelActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.actuators.SomfyActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.doorbells.ChimeActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.lighting.DimmerActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.lighting.SwitchActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.rule.RuleActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.scene.SceneActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.security.SecurityDeviceActionEdit;
import com.veltanix.smarthome.ics2000.features.actions.modify.security.SirenActionEdit;

import java.util.LinkedHashMap;
import java.util.Map;

final class ActionEditViewModelFactory {
    // Looked up in insertion order; the first assignable class decides the type.
    Map<Class, Type> types = new LinkedHashMap<>();

    /**
     * SECTION_HEADER is never produced by the table. Neither it nor NOT_SUPPORTED has a case in
     * the switch, so both keep the placeholder.
     */
    enum Type {
        ACTUATOR,
        BREL,
        CHIME,
        DIMMER,
        NOT_SUPPORTED,
        RULE,
        SCENE,
        SECTION_HEADER,
        SECURITY_DEVICE,
        SECURITY_SYSTEM,
        SIREN,
        SOMFY,
        SWITCH,
        ZIGBEE_GROUP,
        ZIGBEE_LIGHT,
    }

    ActionEditViewModelFactory() {
        types.put(Rule.class, Type.RULE);
        types.put(Scene.class, Type.SCENE);
        types.put(ZigbeeLightGroup.class, Type.ZIGBEE_GROUP);
        types.put(ZigbeeLight.class, Type.ZIGBEE_LIGHT);
        types.put(SecurityModule.class, Type.SECURITY_SYSTEM);
        types.put(Siren.class, Type.SIREN);
        types.put(Chime.class, Type.CHIME);
        // Lookup stops at the first match, so a dusk sensor is marked unsupported here even if it
        // would also match an entry further down.
        types.put(DuskSensor.class, Type.NOT_SUPPORTED);
        types.put(SecurityDevice.class, Type.SECURITY_DEVICE);
        types.put(BrelActuator.class, Type.BREL);
        types.put(SomfyActuator.class, Type.SOMFY);
        types.put(Actuator.class, Type.ACTUATOR);
        types.put(Dimmer.class, Type.DIMMER);
        types.put(Switch.class, Type.SWITCH);
    }

    /**
     * A null action matches neither instanceof test and ends in the placeholder.
     */
    Observable createViewModel(IAction action) {
        Observable vm;
        // Notifications are checked first and never go through the entity table.
        if (action instanceof Notification) {
            vm = new NotificationViewModel((Notification) action);
        } else {
            if (action instanceof Action) {
                // Assigned first so that any Type without a case in the switch returns the
                // placeholder.
                vm = newUnsupportedViewModel();

                Action entityAction = (Action) action;
                Entity target = entityAction.entity;
                Type type = null;
                // An action without a target entity skips the lookup and is treated as
                // unsupported.
                if (target != null) {
                    // Walks the table in insertion order and stops at the first class that
                    // Classes.isAssignableFrom matches for the entity.
                    for (Class clazz : types.keySet()) {
                        if (Classes.isAssignableFrom(target, clazz)) {
                            type = types.get(clazz);
                            break;
                        }
                    }
                }
                if (type == null) {
                    type = Type.NOT_SUPPORTED;
                }

                // Example: an Action whose entity is a Chime matches Chime.class, gets Type.CHIME
                // and becomes a ChimeActionEdit over that chime and the action.
                switch (type) {
                    case RULE:
                        // Each cast matches the class that selected the case. A new table entry
                        // therefore also needs a case here with the same class, or it falls
                        // through to the placeholder.
                        vm = new RuleActionEdit((Rule) target, entityAction);
                        break;
                    case SCENE:
                        vm = new SceneActionEdit((Scene) target, entityAction);
                        break;
                    case DIMMER:
                        vm = new DimmerActionEdit((Dimmer) target, entityAction);
                        break;
                    // Zigbee groups and Zigbee lights share DimmerActionEdit with plain dimmers,
                    // each passing its own entity type.
                    case ZIGBEE_GROUP:
                        vm = new DimmerActionEdit((ZigbeeLightGroup) target, entityAction);
                        break;
                    case ZIGBEE_LIGHT:
                        vm = new DimmerActionEdit((ZigbeeLight) target, entityAction);
                        break;
                    case CHIME:
                        vm = new ChimeActionEdit((Chime) target, entityAction);
                        break;
                    // A SecurityModule is edited with the same SecurityDeviceActionEdit as a
                    // SecurityDevice.
                    case SECURITY_SYSTEM:
                        vm = new SecurityDeviceActionEdit((SecurityModule) target, entityAction);
                        break;
                    case SIREN:
                        vm = new SirenActionEdit((Siren) target, entityAction);
                        break;
                    case SECURITY_DEVICE:
                        vm = new SecurityDeviceActionEdit((SecurityDevice) target, entityAction);
                        break;
                    case BREL:
                        vm = new BrelActionEdit((BrelActuator) target, entityAction);
                        break;
                    case ACTUATOR:
                        vm = new ActuatorActionEdit((Actuator) target, entityAction);
                        break;
                    case SOMFY:
                        vm = new SomfyActionEdit((SomfyActuator) target, entityAction);
                        break;
                    case SWITCH:
                        vm = new SwitchActionEdit((Switch) target, entityAction);
                        break;
                }
            } else {
                // Any IAction that is neither a Notification nor an Action lands here.
                vm = newUnsupportedViewModel();
            }
        }
        return vm;
    }

    /**
     * Also used as the starting value in createViewModel; each call returns a new SectionHeader.
     */
    static Observable newUnsupportedViewModel() {
        return new SectionHeader("");
    }
}
