/*
 * Runs on a background executor to build the list of trigger choices for the notification wizard.
 * It loads the home's devices and, outside developer mode, filters them, then stores the result on
 * the owning TriggersController so later clicks can read it. It then works out which sensor kinds
 * are present and asks the owner to build one view model per trigger, using that presence as the
 * enabled flag. The finished list is posted to the owner's LiveData. Each item's click builds
 * conditions of its trigger type from the stored entities and hands them to the owner's current
 * view.
 */
package com.veltanix.smarthome.ics2000.features.rule.notification_wizard;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.components.IContactSensorComponent;
import com.veltanix.smarthome.commons.models.components.IMotionSensorComponent;
import com.veltanix.smarthome.commons.models.components.SmokeSensor;
import com.veltanix.smarthome.commons.models.components.WaterSensor;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.Devices;
import com.veltanix.smarthome.commons.models.devices._433.Doorbell;
import com.veltanix.smarthome.commons.models.devices.security.SecurityDevice;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.utils.Collections;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.ics2000.features.rule.ConditionType;
import com.veltanix.smarthome.ics2000.features.rule.Conditions;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

final class CreateItemsTask implements Callable<Object> {

    /**
     * Supplies homeId, the item factory, the view and the LiveData that this task fills; the task
     * also writes owner.entities, which the click actions read later.
     */
    final TriggersController owner;

    CreateItemsTask(TriggersController owner) {
        this.owner = owner;
    }

    @Override
    public final Object call() {
        // 1. Load entities
        HomeDataController dataController = new HomeDataController(ApplicationContext.getInstance().database, owner.homeId);
        List entities = dataController.getDevices();
        // Developer builds keep every loaded entity; all other builds get the filtered list.
        if (!Debugging.isDeveloper()) {
            Collections.exclude(entities, new Collections.ExclusionCondition() {
                @Override
                public boolean exclude(Object obj) {
                    // Returning true excludes the object. SecurityModule is tested first, so a
                    // module is kept even if it is also a SecurityDevice. Other security devices
                    // are dropped whether or not they have an area, because that test comes before
                    // the Device test. Plain devices and groups are dropped only when no area is
                    // set, and any other type is kept.
                    if (!(obj instanceof SecurityModule)) {
                        if (obj instanceof SecurityDevice) {
                            return true;
                        }
                        else if (obj instanceof Device) {
                            return ((Device) obj).area == null;
                        }
                        else if (obj instanceof Group) {
                            return ((Group) obj).area == null;
                        }
                    }
                    return false;
                }
            });
        }
        // Stored before the view models are built, because the presence checks below read
        // owner.entities, and so does every click action at the moment it is clicked.
        owner.entities = entities;

        // 2. Create view models.

        boolean hasMotionSensor = Devices.containsComponent(owner.entities, IMotionSensorComponent.class);
        boolean hasContactSensor = Devices.containsComponent(owner.entities, IContactSensorComponent.class);
        boolean hasDoorbell = Collections.contains(owner.entities, Doorbell.class);
        boolean hasWaterSensor = Devices.containsComponent(owner.entities, WaterSensor.class);
        boolean hasSmokeSensor = Devices.containsComponent(owner.entities, SmokeSensor.class);

        List<Observable> viewModels = new ArrayList<Observable>();
        viewModels.add(owner.newViewModel(R.string.motion_detected, hasMotionSensor, new ConditionTypeViewModel.ClickAction() {
            @Override
            public void onClick() {
                // Reads owner.entities and owner.view when clicked rather than when built, so a
                // view attached later through setView still receives the conditions.
                owner.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_MOTION_DETECTED, owner.entities));
            }
        }));
        viewModels.add(owner.newViewModel(R.string.door_window_opened, hasContactSensor, new ConditionTypeViewModel.ClickAction() {
            @Override
            public void onClick() {
                owner.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_CONTACT_OPEN, owner.entities));
            }
        }));
        viewModels.add(owner.newViewModel(R.string.door_window_closed, hasContactSensor, new ConditionTypeViewModel.ClickAction() {
            @Override
            public void onClick() {
                owner.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_CONTACT_CLOSED, owner.entities));
            }
        }));
        viewModels.add(owner.newViewModel(R.string.water_detected, hasWaterSensor, new ConditionTypeViewModel.ClickAction() {
            @Override
            public void onClick() {
                owner.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_WATER_DETECTED, owner.entities));
            }
        }));
        viewModels.add(owner.newViewModel(R.string.water_no_longer_detected, hasWaterSensor, new ConditionTypeViewModel.ClickAction() {
            @Override
            public void onClick() {
                owner.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_WATER_NOT_DETECTED, owner.entities));
            }
        }));
        viewModels.add(owner.newViewModel(R.string.smoke_detected, hasSmokeSensor, new ConditionTypeViewModel.ClickAction() {
            @Override
            public void onClick() {
                owner.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_SMOKE_DETECTED, owner.entities));
            }
        }));
        viewModels.add(owner.newViewModel(R.string.smoke_no_longer_detected, hasSmokeSensor, new ConditionTypeViewModel.ClickAction() {
            @Override
            public void onClick() {
                owner.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_SMOKE_NOT_DETECTED, owner.entities));
            }
        }));

        // The doorbell item is appended last and only when gateway.isIcs2000() is true, so the
        // list holds eight items in that case and seven otherwise.
        if (ApplicationContext.getInstance().getSmartHomeContext().gateway.isIcs2000()) {
            viewModels.add(owner.newViewModel(R.string.doorbell_pressed, hasDoorbell, new ConditionTypeViewModel.ClickAction() {
                @Override
                public void onClick() {
                    owner.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_DOORBELL_PRESSED, owner.entities));
                }
            }));
        }

        for (Observable viewModel : viewModels) {
            viewModel.notifyDataChanged();
        }
        // postValue is used because this runs on an executor thread; LiveData hands the list to
        // observers on the main thread, and until that happens getValue() still returns null.
        owner.viewModels.postValue(viewModels);
        return null;
    }
}
