/*
 * Builds the device-condition list for one home. It loads the home's entities, filters them,
 * records which kinds of components remain, and posts list items through the controller's
 * deviceConditions. All results are written into the owning DeviceConditionsController's fields,
 * which newViewModel and every click action then read, so the flags must be set before any item is
 * made. The two contact options appear in every mode, and the rest are added only in developer
 * mode. call returns null, so the posted list is the only output.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types.conditions;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.components.IContactSensorComponent;
import com.veltanix.smarthome.commons.models.components.IDuskSensorComponent;
import com.veltanix.smarthome.commons.models.components.IMotionSensorComponent;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.models.components.Thermometer;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.Devices;
import com.veltanix.smarthome.commons.models.devices.IBatterySensor;
import com.veltanix.smarthome.commons.models.devices.IConnectible;
import com.veltanix.smarthome.commons.models.devices.IHumiditySensor;
import com.veltanix.smarthome.commons.models.devices._433.Actuator;
import com.veltanix.smarthome.commons.models.devices._433.ContactSensor;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices._433.DuskSensor;
import com.veltanix.smarthome.commons.models.devices._433.Light;
import com.veltanix.smarthome.commons.models.devices._433.MotionSensor;
import com.veltanix.smarthome.commons.models.devices._433.Switch;
import com.veltanix.smarthome.commons.models.devices.security.SecurityDevice;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeSensor;
import com.veltanix.smarthome.commons.utils.Collections;
import com.veltanix.smarthome.ics2000.features.rule.ConditionType;
import com.veltanix.smarthome.ics2000.features.rule.Conditions;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

final class DeviceConditionsLoader implements Callable<Object> {
    /**
     * The loader writes the entities list and the flags into this controller, and the click
     * actions read them back from it.
     */
    final DeviceConditionsController owner;

    DeviceConditionsLoader(DeviceConditionsController owner) {
        this.owner = owner;
    }

    @Override
    public Object call() {
        // This replaces any earlier list, and click actions built below read whatever list
        // owner.entities holds when they are clicked.
        owner.entities = owner.repository.getEntities(owner.homeId);
        // The return value is ignored, so this relies on exclude removing entries from the list
        // itself. Entities of these classes never reach the options or the contains* checks.
        Collections.exclude(owner.entities, Switch.class, Dimmer.class, Actuator.class, Light.class, MotionSensor.class, ContactSensor.class, DuskSensor.class);
        // Outside developer mode, more entities are dropped before any flag is computed, so the
        // options reflect only what is left.
        if (!owner.isDeveloper)
            Collections.exclude(owner.entities, new Collections.ExclusionCondition() {
                @Override
                public boolean exclude(final Object object) {
                    Entity entity = (Entity)object;
                    // The checks run in order: a SecurityModule is kept, any other SecurityDevice
                    // is dropped, a Device or Group is dropped only when its area is null, and
                    // anything else is kept. Example: a Device with no area is removed, while one
                    // with an area stays.
                    return entity instanceof SecurityModule ? false : entity instanceof SecurityDevice ? true : entity instanceof Device ? ((Device)entity).area == null : entity instanceof Group ? ((Group) entity).area == null : false;
                }
            });
        // This is taken after filtering, so only security devices that survived count towards
        // containsConnectedDevices.
        List<Entity> securityDevices = Collections.filter(owner.entities, SecurityDevice.class);
        // A flag is true when any remaining entity matches the given component or interface type.
        // The values are copied into newViewModel below, so changing a flag later does not change
        // items already built.
        owner.containsSwitches = Devices.containsComponent(owner.entities, SwitchComponent.class);
        owner.containsMotionSensors = Devices.containsComponent(owner.entities, IMotionSensorComponent.class);
        owner.containsContactSensors = Devices.containsComponent(owner.entities, IContactSensorComponent.class);
        owner.containsDuskSensors = Devices.containsComponent(owner.entities, IDuskSensorComponent.class);
        owner.containsZigbeeBatterySensors = Devices.containsComponent(owner.entities, IBatterySensor.class);
        owner.containsHumiditySensors = Devices.containsComponent(owner.entities, IHumiditySensor.class);
        owner.containsTemperatureSensors = Devices.containsComponent(owner.entities, Thermometer.class);
        // Unlike the other flags, this one looks only at security devices. A connectible entity of
        // another kind leaves both connection options disabled.
        owner.containsConnectedDevices = Collections.contains(securityDevices, IConnectible.class);

        // The contact options go first, and developer items are appended after them in the order
        // they are added.
        List<ConditionTypeViewModel> items = new ArrayList<>();
        items.add(owner.newViewModel(R.string.door_window_is_open, owner.containsContactSensors, new ConditionTypeViewModel.ClickAction() {
            @Override
            public void onClick() {
                // The conditions are created at click time from the entities the controller holds
                // then.
                owner.view.selectConditions(Conditions.createConditions(ConditionType.CONDITION_CONTACT_OPEN, owner.entities));
            }
        }));
        items.add(owner.newViewModel(R.string.door_window_is_closed, owner.containsContactSensors, new ConditionTypeViewModel.ClickAction() {
            @Override
            public void onClick() {
                owner.view.selectConditions(Conditions.createConditions(ConditionType.CONDITION_CONTACT_CLOSED, owner.entities));
            }
        }));
        if (owner.isDeveloper) {
            List<ConditionTypeViewModel> developerModeItems = new ArrayList<>();
            // Both light options depend on containsSwitches rather than on a light class, since
            // the Light class was excluded above.
            developerModeItems.add(owner.newViewModel(R.string.light_is_on, owner.containsSwitches, new ConditionTypeViewModel.ClickAction() {
                @Override
                public void onClick() {
                    owner.view.selectConditions(Conditions.createConditions(ConditionType.CONDITION_LIGHT_ON, owner.entities));
                }
            }));
            developerModeItems.add(owner.newViewModel(R.string.light_is_off, owner.containsSwitches, new ConditionTypeViewModel.ClickAction() {
                @Override
                public void onClick() {
                    owner.view.selectConditions(Conditions.createConditions(ConditionType.CONDITION_LIGHT_OFF, owner.entities));
                }
            }));

            developerModeItems.add(owner.newViewModel(R.string.device_is_connected, owner.containsConnectedDevices, new ConditionTypeViewModel.ClickAction() {
                @Override
                public void onClick() {
                    owner.view.selectConditions(Conditions.createConditions(ConditionType.CONDITION_DEVICE_CONNECTED, owner.entities));
                }
            }));
            developerModeItems.add(owner.newViewModel(R.string.is_disconnected, owner.containsConnectedDevices, new ConditionTypeViewModel.ClickAction() {
                @Override
                public void onClick() {
                    owner.view.selectConditions(Conditions.createConditions(ConditionType.CONDITION_DEVICE_DISCONNECTED, owner.entities));
                }
            }));

            developerModeItems.add(owner.newViewModel(R.string.motion_is_detected, owner.containsMotionSensors, new ConditionTypeViewModel.ClickAction() {
                @Override
                public void onClick() {
                    owner.view.selectConditions(Conditions.createConditions(ConditionType.CONDITION_MOTION_DETECTED, owner.entities));
                }
            }));
            developerModeItems.add(owner.newViewModel(R.string.motion_is_not_detected, owner.containsMotionSensors, new ConditionTypeViewModel.ClickAction() {
                @Override
                public void onClick() {
                    owner.view.selectConditions(Conditions.createConditions(ConditionType.CONDITION_MOTION_NOT_DETECTED, owner.entities));
                }
            }));

            developerModeItems.add(owner.newViewModel(R.string.dusk, owner.containsDuskSensors, new ConditionTypeViewModel.ClickAction() {
                @Override
                public void onClick() {
                    owner.view.selectConditions(Conditions.createConditions(ConditionType.CONDITION_DUSK_DETECTED, owner.entities));
                }
            }));
            developerModeItems.add(owner.newViewModel(R.string.dawn, owner.containsDuskSensors, new ConditionTypeViewModel.ClickAction() {
                @Override
                public void onClick() {
                    owner.view.selectConditions(Conditions.createConditions(ConditionType.CONDITION_DAWN_DETECTED, owner.entities));
                }
            }));

            // Enabling follows the Thermometer flag, but the view receives only ZigbeeSensor
            // entities, filtered at click time. greaterThan separates this option from the smaller
            // one, and both pass the same index, 4.
            developerModeItems.add(owner.newViewModel(R.string.temperature_is_greater, owner.containsTemperatureSensors, new ConditionTypeViewModel.ClickAction() {
                @Override
                public void onClick() {
                    owner.view.selectSensorAndTemperature(Collections.filter(owner.entities, ZigbeeSensor.class), true, 4);
                }
            }));
            developerModeItems.add(owner.newViewModel(R.string.temperature_is_smaller, owner.containsTemperatureSensors, new ConditionTypeViewModel.ClickAction() {
                @Override
                public void onClick() {
                    owner.view.selectSensorAndTemperature(Collections.filter(owner.entities, ZigbeeSensor.class), false, 4);
                }
            }));

            // The humidity pair passes index 11 and enables on the IHumiditySensor flag, with
            // greaterThan telling the two options apart.
            developerModeItems.add(owner.newViewModel(R.string.humidity_is_greater, owner.containsHumiditySensors, new ConditionTypeViewModel.ClickAction() {
                @Override
                public void onClick() {
                    owner.view.selectSensorAndTemperature(Collections.filter(owner.entities, ZigbeeSensor.class), true, 11);
                }
            }));
            developerModeItems.add(owner.newViewModel(R.string.humidity_is_smaller, owner.containsHumiditySensors, new ConditionTypeViewModel.ClickAction() {
                @Override
                public void onClick() {
                    owner.view.selectSensorAndTemperature(Collections.filter(owner.entities, ZigbeeSensor.class), false, 11);
                }
            }));

            // The battery pair passes index 3 and enables on the IBatterySensor flag.
            developerModeItems.add(owner.newViewModel(R.string.battery_is_greater, owner.containsZigbeeBatterySensors, new ConditionTypeViewModel.ClickAction() {
                @Override
                public void onClick() {
                    owner.view.selectSensorAndTemperature(Collections.filter(owner.entities, ZigbeeSensor.class), true, 3);
                }
            }));
            developerModeItems.add(owner.newViewModel(R.string.battery_is_smaller, owner.containsZigbeeBatterySensors, new ConditionTypeViewModel.ClickAction() {
                @Override
                public void onClick() {
                    owner.view.selectSensorAndTemperature(Collections.filter(owner.entities, ZigbeeSensor.class), false, 3);
                }
            }));

            items.addAll(developerModeItems);
        }
        // postValue may be called off the main thread. Each item is posted individually first,
        // then the whole list goes to deviceConditions observers.
        owner.deviceConditions.postValue(DeviceConditionsController.notifyDataChanged(items));
        // The null return carries no data, so callers read deviceConditions instead.
        return null;
    }
}
