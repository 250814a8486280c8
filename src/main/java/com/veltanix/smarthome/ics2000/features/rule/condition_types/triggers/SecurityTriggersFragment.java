/*
 * Shows the security trigger choices of a rule and wires taps to the hosting activity. onAttach
 * reuses or creates a static controller, attaches the activity as its View when it implements that
 * interface, and, if no models exist yet, loads the home's devices on the controller's executor,
 * sets the capability flags and posts seven models whose enabled state depends on them. The
 * fragment observes the controller's LiveData and passes each list to update; onDetach swaps in a
 * no-op View and drops the controller only when the activity is finishing.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types.triggers;

import android.content.Context;
import android.os.Bundle;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.components.BatterySensorSimple;
import com.veltanix.smarthome.commons.models.components.PanicButton;
import com.veltanix.smarthome.commons.models.components.TamperSwitch;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.Devices;
import com.veltanix.smarthome.commons.models.devices.security.ContactSensor;
import com.veltanix.smarthome.commons.models.devices.security.MotionSensor;
import com.veltanix.smarthome.commons.models.devices.security.SecurityDevice;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.utils.Collections;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.ics2000.features.rule.ConditionType;
import com.veltanix.smarthome.ics2000.features.rule.Conditions;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.AndroidResourceProvider;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeFragment;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SecurityTriggersFragment extends ConditionTypeFragment {

    /**
     * Static so the loaded entities and models outlive a single fragment instance and are shared
     * by every instance in the process.
     */
    private static SecurityTriggersController controller;

    public static SecurityTriggersFragment newInstance(long homeId, Rule rule) {
        Bundle args = new Bundle();
        args.putLong("home_id", homeId);
        args.putSerializable("rule", rule);
        SecurityTriggersFragment fragment = new SecurityTriggersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (controller == null) {
            // Missing arguments fall back to home id -1 and a new empty Rule, so the controller is
            // never built with a null rule.
            long homeId = getArguments() == null ? -1 : getArguments().getLong("home_id", -1);
            Rule rule = getArguments() == null ? new Rule() : (Rule) getArguments().getSerializable("rule");
            if (rule == null) rule = new Rule();
            controller = new SecurityTriggersController(new AndroidResourceProvider(context), homeId, rule);
        }
        // An activity that does not implement View leaves whatever view was set before in place.
        if (context instanceof SecurityTriggersController.View) controller.setView((SecurityTriggersController.View) context);
        SecurityTriggersController c = controller;
        // Starts a load only when no models have been published and no earlier load is still
        // running, so reattaching during a load does not submit a second task.
        if (c.viewModels.getValue() == null &&
                (c.createItemsTask == null || c.createItemsTask.isDone())) c.createItemsTask = c.background.submit(() -> {
            HomeDataController dataController = new HomeDataController(ApplicationContext.getInstance().database, c.homeId);
            c.entities = dataController.getDevices();
            // Outside developer mode the list goes through Collections.exclude with a predicate
            // that is false for a SecurityModule (checked first, so the later checks never see
            // it), true for any SecurityDevice, and true for a Device or Group whose area is null.
            if (!Debugging.isDeveloper()) {
                Collections.exclude(c.entities, entity -> {
                    if (entity instanceof SecurityModule) return false;
                    if (entity instanceof SecurityDevice) return true;
                    if (entity instanceof Device) return ((Device) entity).area == null;
                    if (entity instanceof Group) return ((Group) entity).area == null;
                    return false;
                });
            }

            // Battery rows consider only security devices, while tamper and panic rows look at
            // every remaining entity.
            List<Entity> securityDevices = Collections.filter(c.entities, SecurityDevice.class);
            c.containsSecuritySystem = Collections.contains(securityDevices, SecurityDevice.class);
            c.containsActivationSensors = Collections.contains(c.entities, ContactSensor.class, MotionSensor.class);
            c.containsTamperSensors = Devices.containsComponent(c.entities, TamperSwitch.class);
            c.containsBatterySensors = Devices.containsComponent(securityDevices, BatterySensorSimple.class);
            c.containsPanicSensors = Devices.containsComponent(c.entities, PanicButton.class);

            // postValue is used because this runs off the main thread. Example: entities that
            // contain a PanicButton component but no SecurityDevice and no TamperSwitch give an
            // enabled panic row and six disabled rows.
            c.viewModels.postValue(SecurityTriggersController.notifyDataChanged(new ArrayList<ConditionTypeViewModel>(Arrays.asList(
                    c.newViewModel(R.string.security_status, c.containsSecuritySystem, () -> c.view.selectSecurityState()),
                    c.newViewModel(R.string.is_armed, c.containsSecuritySystem, () -> c.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_DEVICE_ARMED, c.entities))),
                    c.newViewModel(R.string.is_disarmed, c.containsSecuritySystem, () -> c.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_DEVICE_DISARMED, c.entities))),
                    c.newViewModel(R.string.is_tampered_with, c.containsTamperSensors, () -> c.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_DEVICE_TAMPERED, c.entities))),
                    c.newViewModel(R.string.is_panic_pressed, c.containsPanicSensors, () -> c.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_DEVICE_PANICKED, c.entities))),
                    c.newViewModel(R.string.is_battery_low, c.containsBatterySensors, () -> c.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_DEVICE_BATTERY_LOW, c.entities))),
                    c.newViewModel(R.string.is_battery_ok, c.containsBatterySensors, () -> c.view.selectConditions(Conditions.createConditions(ConditionType.TRIGGER_DEVICE_BATTERY_OK, c.entities)))
            ))));
        });
        // LiveData hands its current value to a new observer, so the list reaches update whether
        // it was posted before this call or arrives later.
        c.viewModels.observe(this, this::update);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The no-op View keeps taps that arrive between detach and the next attach from calling
        // the detached activity.
        controller.setView(null);
        if (getActivity() != null && getActivity().isFinishing()) controller = null;
    }

}
