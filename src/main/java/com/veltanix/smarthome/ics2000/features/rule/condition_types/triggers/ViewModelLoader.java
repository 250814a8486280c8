/*
 * Runs on the controller's executor to gather a home's entities and turn them into the trigger
 * choices shown to the user. It first decides which entities are visible, keeping all of them for
 * developers and filtering some out otherwise. It then records on the controller which kinds of
 * sensor, switch or transmitter are present. Those flags decide which choices are enabled, while
 * isDeveloper and isIcs decide which groups of choices exist at all. The finished list is posted
 * to the controller's viewModels, and each choice's click action calls the controller's view with
 * conditions or entities taken from the controller's fields.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types.triggers;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.components.IConnectionComponent;
import com.veltanix.smarthome.commons.models.components.IContactSensorComponent;
import com.veltanix.smarthome.commons.models.components.IDuskSensorComponent;
import com.veltanix.smarthome.commons.models.components.IMotionSensorComponent;
import com.veltanix.smarthome.commons.models.components.SmokeSensor;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.models.components.Thermometer;
import com.veltanix.smarthome.commons.models.components.WaterSensor;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.Devices;
import com.veltanix.smarthome.commons.models.devices.IBatterySensor;
import com.veltanix.smarthome.commons.models.devices.IHumiditySensor;
import com.veltanix.smarthome.commons.models.devices._433.Doorbell;
import com.veltanix.smarthome.commons.models.devices._433.RemoteControl;
import com.veltanix.smarthome.commons.models.devices._433.WallSwitch;
import com.veltanix.smarthome.commons.models.devices.security.SecurityDevice;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeDevice;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeSensor;
import com.veltanix.smarthome.commons.utils.Collections;
import com.veltanix.smarthome.ics2000.features.rule.ConditionType;
import com.veltanix.smarthome.ics2000.features.rule.Conditions;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

final class ViewModelLoader implements Callable<Object> {
    /**
     * Target whose fields this loader writes; the loader keeps no state of its own.
     */
    final DeviceTriggersController controller;

    ViewModelLoader(DeviceTriggersController deviceTriggersController) {
        this.controller = deviceTriggersController;
    }

    /**
     * Always returns null. The list reaches the controller through viewModels, so the Future kept
     * by init only reports whether loading has finished.
     */
    @Override
    public final Object call() {
        // The repository is queried on the executor thread. This unfiltered list is kept for the
        // security lookups below, which must not see the visibility filter.
        List<Entity> entities = controller.repository.getEntities(controller.homeId);
        if (controller.isDeveloper) {
            controller.entities = entities;
        } else {
            // Hide security devices and devices or groups without an area
            ArrayList visibleEntities = new ArrayList(entities);
            // Example: a Device whose area is null is dropped, while the same device with an area
            // set is kept. A Group follows the same area rule, and an entity that is neither a
            // Device nor a Group is kept.
            Collections.exclude(visibleEntities, new Collections.ExclusionCondition() {

                @Override
                public final boolean exclude(Object obj) {
                    Entity entity = (Entity) obj;
                    // Checked before SecurityDevice so that a SecurityModule stays visible even if
                    // it would also match that later test.
                    if (entity instanceof SecurityModule) {
                        return false;
                    }
                    if (entity instanceof SecurityDevice) {
                        return true;
                    }
                    if (entity instanceof Device) {
                        return ((Device) entity).area == null;
                    }
                    // Any entity that is not a Device or Group reaches this line and is kept,
                    // because the instanceof test fails.
                    return (entity instanceof Group) && ((Group) entity).area == null;
                }
            });
            // The filter works on a copy, so the repository's list is left as it was and only
            // controller.entities changes.
            controller.entities = visibleEntities;
        }
        // Looked up in the unfiltered list, so the lookup is the same in developer and normal
        // mode.
        controller.securityModule = Collections.find(entities, SecurityModule.class);
        // Keep only the entities with group id 240
        ArrayList securityEntities = new ArrayList(entities);
        // Also built from the unfiltered list, so hidden entities still count toward
        // containsSecuritySystem.
        Collections.exclude(securityEntities, new Collections.ExclusionCondition() {

            @Override
            public final boolean exclude(Object obj) {
                return ((Entity) obj).groupId != 240;
            }
        });
        // The flags from here on are computed on controller.entities, so in normal mode an entity
        // removed by the filter cannot enable a choice. The exceptions are containsSecuritySystem
        // and, in developer mode, the second half of containsConnectedDevices, which use
        // securityEntities.
        controller.containsSwitches = Devices.containsComponent(controller.entities, SwitchComponent.class);
        controller.containsMotionSensors = Devices.containsComponent(controller.entities, IMotionSensorComponent.class);
        controller.containsContactSensors = Devices.containsComponent(controller.entities, IContactSensorComponent.class);
        // The doorbell, remote-control and wall-switch flags test the entity's own class with
        // Collections.contains, whereas the other flags test components through
        // Devices.containsComponent.
        controller.containsDoorbells = Collections.contains(controller.entities, Doorbell.class);
        controller.containsDuskSensors = Devices.containsComponent(controller.entities, IDuskSensorComponent.class);
        controller.containsWaterSensors = Devices.containsComponent(controller.entities, WaterSensor.class);
        controller.containsSmokeSensors = Devices.containsComponent(controller.entities, SmokeSensor.class);
        controller.containsRemoteControls = Collections.contains(controller.entities, RemoteControl.class);
        controller.containsWallSwitches = Collections.contains(controller.entities, WallSwitch.class);
        // True as soon as one entity survives the filter on group id.
        controller.containsSecuritySystem = securityEntities.size() > 0;
        controller.containsZigbeeBatterySensors = Devices.containsComponent(controller.entities, IBatterySensor.class);
        controller.containsHumiditySensors = Devices.containsComponent(controller.entities, IHumiditySensor.class);
        controller.containsTemperatureSensors = Devices.containsComponent(controller.entities, Thermometer.class);
        // Example: with no Zigbee component among the visible entities, a developer still gets the
        // online and offline choices enabled if a security entity has a connection component.
        // Those two choices are built only in developer mode, so for other users this flag affects
        // nothing in the list.
        controller.containsConnectedDevices = Devices.containsComponent(controller.entities, ZigbeeDevice.ZigbeeComponentImpl.class) || (controller.isDeveloper && Devices.containsComponent(securityEntities, IConnectionComponent.class));
        // Collects the groups in a fixed order: developer choices, then the eight sensor choices,
        // then the ICS choices. Example: a developer with isIcs gets 12 + 8 + 6 = 26 entries, a
        // non-developer without isIcs gets 8, and a non-developer with isIcs gets 14.
        ArrayList items = new ArrayList();
        if (controller.isDeveloper) {
            List<ConditionTypeViewModel> viewModels = new ArrayList<>();
            // Each click action reads controller.entities and controller.view when tapped, not
            // when built, so a later setView or a later load changes what the action uses.
            viewModels.add(controller.newViewModel(R.string.light_turned_on, controller.containsSwitches, new ConditionTypeViewModel.ClickAction() {

                @Override
                public final void onClick() {
                    controller.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_LIGHT_ON, controller.entities));
                }
            }));
            viewModels.add(controller.newViewModel(R.string.light_turned_off, controller.containsSwitches, new ConditionTypeViewModel.ClickAction() {

                @Override
                public final void onClick() {
                    controller.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_LIGHT_OFF, controller.entities));
                }
            }));
            viewModels.add(controller.newViewModel(R.string.light_comes_online, controller.containsConnectedDevices, new ConditionTypeViewModel.ClickAction() {

                @Override
                public final void onClick() {
                    controller.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_DEVICE_COMES_ONLINE, controller.entities));
                }
            }));
            viewModels.add(controller.newViewModel(R.string.light_goes_offline, controller.containsConnectedDevices, new ConditionTypeViewModel.ClickAction() {

                @Override
                public final void onClick() {
                    controller.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_DEVICE_GOES_OFFLINE, controller.entities));
                }
            }));
            // The armed and disarmed conditions are built from controller.securityModule, while
            // the choice is enabled by containsSecuritySystem, which is computed from a different
            // list.
            viewModels.add(controller.newViewModel(R.string.is_armed, controller.containsSecuritySystem, new ConditionTypeViewModel.ClickAction() {

                @Override
                public final void onClick() {
                    controller.view.createCondition(Conditions.getFactory(ConditionType.TRIGGER_SECURITY_SYSTEM_ARMED).createCondition(controller.securityModule));
                }
            }));
            viewModels.add(controller.newViewModel(R.string.is_disarmed, controller.containsSecuritySystem, new ConditionTypeViewModel.ClickAction() {

                @Override
                public final void onClick() {
                    controller.view.createCondition(Conditions.getFactory(ConditionType.TRIGGER_SECURITY_SYSTEM_DISARMED).createCondition(controller.securityModule));
                }
            }));
            viewModels.add(controller.newViewModel(R.string.temperature_became_greater, controller.containsTemperatureSensors, new ConditionTypeViewModel.ClickAction() {

                @Override
                public final void onClick() {
                    // Both temperature entries pass 4 as the index and differ only in the
                    // greaterThan flag. The humidity pair passes 11 and the battery pair passes 3. The
                    // list offered holds only the ZigbeeSensor instances in controller.entities,
                    // while the enabled flag comes from the component checks above.
                    controller.view.selectSensorAndTemperature(com.veltanix.smarthome.commons.utils.Collections.filter(controller.entities, ZigbeeSensor.class), true, 4);
                }
            }));
            viewModels.add(controller.newViewModel(R.string.temperature_became_smaller, controller.containsTemperatureSensors, new ConditionTypeViewModel.ClickAction() {

                @Override
                public final void onClick() {
                    controller.view.selectSensorAndTemperature(com.veltanix.smarthome.commons.utils.Collections.filter(controller.entities, ZigbeeSensor.class), false, 4);
                }
            }));
            viewModels.add(controller.newViewModel(R.string.humidity_became_greater, controller.containsHumiditySensors, new ConditionTypeViewModel.ClickAction() {

                @Override
                public final void onClick() {
                    controller.view.selectSensorAndTemperature(com.veltanix.smarthome.commons.utils.Collections.filter(controller.entities, ZigbeeSensor.class), true, 11);
                }
            }));
            viewModels.add(controller.newViewModel(R.string.humidity_became_smaller, controller.containsHumiditySensors, new ConditionTypeViewModel.ClickAction() {

                @Override
                public final void onClick() {
                    controller.view.selectSensorAndTemperature(com.veltanix.smarthome.commons.utils.Collections.filter(controller.entities, ZigbeeSensor.class), false, 11);
                }
            }));
            viewModels.add(controller.newViewModel(R.string.battery_is_greater, controller.containsZigbeeBatterySensors, new ConditionTypeViewModel.ClickAction() {

                @Override
                public final void onClick() {
                    controller.view.selectSensorAndTemperature(com.veltanix.smarthome.commons.utils.Collections.filter(controller.entities, ZigbeeSensor.class), true, 3);
                }
            }));
            viewModels.add(controller.newViewModel(R.string.battery_is_smaller, controller.containsZigbeeBatterySensors, new ConditionTypeViewModel.ClickAction() {

                @Override
                public final void onClick() {
                    controller.view.selectSensorAndTemperature(com.veltanix.smarthome.commons.utils.Collections.filter(controller.entities, ZigbeeSensor.class), false, 3);
                }
            }));
            // Appended first, so the developer choices head the list.
            items.addAll(viewModels);
        }
        // These eight choices are built for every user. Each pair shares one contains flag, so a
        // home with motion sensors enables both motion choices together.
        List<ConditionTypeViewModel> viewModels = new ArrayList<>();
        viewModels.add(controller.newViewModel(R.string.motion_detected, controller.containsMotionSensors, new ConditionTypeViewModel.ClickAction() {

            @Override
            public final void onClick() {
                controller.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_MOTION_DETECTED, controller.entities));
            }
        }));
        viewModels.add(controller.newViewModel(R.string.motion_no_longer_detected, controller.containsMotionSensors, new ConditionTypeViewModel.ClickAction() {

            @Override
            public final void onClick() {
                controller.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_MOTION_NOT_DETECTED, controller.entities));
            }
        }));
        viewModels.add(controller.newViewModel(R.string.door_window_opened, controller.containsContactSensors, new ConditionTypeViewModel.ClickAction() {

            @Override
            public final void onClick() {
                controller.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_CONTACT_OPEN, controller.entities));
            }
        }));
        viewModels.add(controller.newViewModel(R.string.door_window_closed, controller.containsContactSensors, new ConditionTypeViewModel.ClickAction() {

            @Override
            public final void onClick() {
                controller.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_CONTACT_CLOSED, controller.entities));
            }
        }));
        viewModels.add(controller.newViewModel(R.string.water_detected, controller.containsWaterSensors, new ConditionTypeViewModel.ClickAction() {

            @Override
            public final void onClick() {
                controller.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_WATER_DETECTED, controller.entities));
            }
        }));
        viewModels.add(controller.newViewModel(R.string.water_no_longer_detected, controller.containsWaterSensors, new ConditionTypeViewModel.ClickAction() {

            @Override
            public final void onClick() {
                controller.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_WATER_NOT_DETECTED, controller.entities));
            }
        }));
        viewModels.add(controller.newViewModel(R.string.smoke_detected, controller.containsSmokeSensors, new ConditionTypeViewModel.ClickAction() {

            @Override
            public final void onClick() {
                controller.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_SMOKE_DETECTED, controller.entities));
            }
        }));
        viewModels.add(controller.newViewModel(R.string.smoke_no_longer_detected, controller.containsSmokeSensors, new ConditionTypeViewModel.ClickAction() {

            @Override
            public final void onClick() {
                controller.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_SMOKE_NOT_DETECTED, controller.entities));
            }
        }));
        items.addAll(viewModels);
        // isIcs adds the sunset, sunrise, doorbell, transmitter and alarm choices; the dusk-sensor
        // flag enables both the sunset and the sunrise choice.
        if (controller.isIcs) {
            List<ConditionTypeViewModel> icsViewModels = new ArrayList<>();
            icsViewModels.add(controller.newViewModel(R.string.sunset_detected, controller.containsDuskSensors, new ConditionTypeViewModel.ClickAction() {

                @Override
                public final void onClick() {
                    controller.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_SUNSET_DETECTED, controller.entities));
                }
            }));
            icsViewModels.add(controller.newViewModel(R.string.sunrise_detected, controller.containsDuskSensors, new ConditionTypeViewModel.ClickAction() {

                @Override
                public final void onClick() {
                    controller.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_SUNRISE_DETECTED, controller.entities));
                }
            }));
            icsViewModels.add(controller.newViewModel(R.string.doorbell_pressed, controller.containsDoorbells, new ConditionTypeViewModel.ClickAction() {

                @Override
                public final void onClick() {
                    controller.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_DOORBELL_PRESSED, controller.entities));
                }
            }));
            // Unlike the choices that build condition lists, the transmitter choices pass to
            // selectTransmitter only the entities of the matching class, RemoteControl or
            // WallSwitch.
            icsViewModels.add(controller.newViewModel(R.string.remote_control_pressed, controller.containsRemoteControls, new ConditionTypeViewModel.ClickAction() {

                @Override
                public final void onClick() {
                    controller.view.selectTransmitter(com.veltanix.smarthome.commons.utils.Collections.filter(controller.entities, RemoteControl.class));
                }
            }));
            icsViewModels.add(controller.newViewModel(R.string.wall_switch_pressed, controller.containsWallSwitches, new ConditionTypeViewModel.ClickAction() {

                @Override
                public final void onClick() {
                    controller.view.selectTransmitter(com.veltanix.smarthome.commons.utils.Collections.filter(controller.entities, WallSwitch.class));
                }
            }));
            // Enabled by the same containsSecuritySystem flag as the developer armed and disarmed
            // choices, and likewise built from controller.securityModule.
            icsViewModels.add(controller.newViewModel(R.string.alarm_is_being_activated, controller.containsSecuritySystem, new ConditionTypeViewModel.ClickAction() {

                @Override
                public final void onClick() {
                    controller.view.createCondition(Conditions.getFactory(ConditionType.TRIGGER_SECURITY_SYSTEM_ACTIVATED).createCondition(controller.securityModule));
                }
            }));
            items.addAll(icsViewModels);
        }
        // Every choice is built before this post. postValue is needed because this runs on the
        // executor thread, and once viewModels holds the list, later init calls stop submitting
        // loads.
        controller.viewModels.postValue(DeviceTriggersController.notifyDataChanged(items));
        return null;
    }
}
