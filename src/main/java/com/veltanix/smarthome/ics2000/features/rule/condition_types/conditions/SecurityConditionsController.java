/*
 * Builds the list of security condition types for the rule editor. init submits a CreateItems task
 * to the background executor. The task loads the home's entities, filters them, sets flags for
 * what kinds of security hardware exist, and posts five fixed items through securityConditions.
 * Each item's tap goes through the current View, and setView replaces a null view with one that
 * does nothing, so taps after the host detaches have no effect. A tap becomes a dialog or an
 * editor launch depending on whether the item is enabled and whether the rule is already full.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types.conditions;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.Nullable;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.components.BatterySensorSimple;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.Devices;
import com.veltanix.smarthome.commons.models.devices._433.Actuator;
import com.veltanix.smarthome.commons.models.devices._433.ContactSensor;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices._433.DuskSensor;
import com.veltanix.smarthome.commons.models.devices._433.Light;
import com.veltanix.smarthome.commons.models.devices._433.MotionSensor;
import com.veltanix.smarthome.commons.models.devices._433.Switch;
import com.veltanix.smarthome.commons.models.devices.security.SecurityDevice;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.utils.Collections;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.ics2000.features.rule.ConditionType;
import com.veltanix.smarthome.ics2000.features.rule.Conditions;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeViewModel;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.EntityRepository;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ResourceProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Holds the security tab's state. The fields are package-private so the background task
 * CreateItems can fill them in; createItemsTask tracks that task.
 */
public final class SecurityConditionsController {

    /**
     * Written from the worker thread with postValue. The value stays null until the first build
     * finishes, and init treats null as "not built yet".
     */
    final MutableLiveData<List<ConditionTypeViewModel>> securityConditions = new MutableLiveData<>();
    Future createItemsTask;
    boolean containsSecuritySystem;
    boolean containsActivationSensors;
    boolean containsBatterySensors;
    /**
     * Holds the filtered entities from the latest build. The armed, disarmed and battery click
     * actions read it when tapped, not when they are created.
     */
    List<Entity> entities;
    /**
     * Replaced by setView, including with a no-op view when null is passed; the click actions read
     * it at tap time, so they always use the current host.
     */
    View view;
    ExecutorService background;

    private ResourceProvider resources;
    EntityRepository repository;
    long homeId;
    private Rule rule;

    SecurityConditionsController(ResourceProvider resources,
                                 ExecutorService background,
                                 EntityRepository repository,
                                 long homeId,
                                 Rule rule)
    {
        this.resources = resources;
        this.background = background;
        this.repository = repository;
        this.homeId = homeId;
        this.rule = rule;
    }

    /**
     * Builds the items in the background unless they exist or are already being built.
     */
    final void init() {
        // isDone is also true for a task that was cancelled or threw an exception, so init submits
        // a fresh task as long as no list has been posted.
        if (securityConditions.getValue() == null && (createItemsTask == null || createItemsTask.isDone())) {
            createItemsTask = background.submit(new CreateItems(this));
        }
    }

    final void setView(@Nullable View view) {
        this.view = view == null ? new View() {
            @Override public void showItemDisabledDialog() { /* Do nothing */ }
            @Override public void showMaximumConditionsReachedDialog() { /* Do nothing */ }
            @Override public void selectConditions(List<ICondition> conditions) { /* Do nothing */ }
            @Override public void selectSecurityState() { /* Do nothing */ }
        } : view;
    }

    /**
     * Calls post on each item with the item itself before the list is published, then returns the
     * same list so it can be passed straight to postValue.
     */
    static List<ConditionTypeViewModel> notifyDataChanged(List<ConditionTypeViewModel> viewModels) {
        for (ConditionTypeViewModel viewModel : viewModels) {
            viewModel.post(viewModel);
        }
        return viewModels;
    }

    final ConditionTypeViewModel newViewModel(int titleResId,
                                              boolean isEnabled,
                                              ConditionTypeViewModel.ClickAction clickAction)
    {
        final ConditionTypeViewModel viewModel
            = new ConditionTypeViewModel(resources.getString(titleResId));

        // The click action is chosen once, when the item is built. A disabled item shows the
        // disabled dialog. An enabled item shows the maximum dialog if the rule is already full,
        // and otherwise gets the given action. For example, an enabled armed item on a full rule
        // shows the maximum dialog rather than opening the selector, until the list is built
        // again.
        viewModel.disabled = !isEnabled;
        viewModel.clickAction = !isEnabled
            ? showDisabledDialogAction
            : rule.isMaximumConditionsReached()
            ? showMaximumConditionsReachedDialogAction
            : clickAction;
        return viewModel;
    }

    /**
     * Field initializers run during construction, before any call to newViewModel, even though
     * they appear after it. The action reads view at tap time.
     */
    private ConditionTypeViewModel.ClickAction showDisabledDialogAction =
        new ConditionTypeViewModel.ClickAction() {
            @Override
            public void onClick() {
                view.showItemDisabledDialog();
            }
        };

    private ConditionTypeViewModel.ClickAction showMaximumConditionsReachedDialogAction =
        new ConditionTypeViewModel.ClickAction() {
            @Override
            public void onClick() {
                view.showMaximumConditionsReachedDialog();
            }
        };

    interface View {
        void showItemDisabledDialog();
        void showMaximumConditionsReachedDialog();
        void selectConditions(List<ICondition> conditions);
        void selectSecurityState();
    }

    /**
     * Runs on the background executor and writes its results straight into the controller's
     * package-private fields. It returns nothing useful; the result reaches the UI only through
     * securityConditions.
     */
    static final class CreateItems implements Callable<Object> {

        final SecurityConditionsController controller;

        CreateItems(SecurityConditionsController controller) {
            this.controller = controller;
        }

        @Override
        public Object call() {
            // The list returned by the repository is filtered in place by the exclude calls below.
            List<Entity> entities = controller.repository.getEntities(controller.homeId);

            // Removes the 433 MHz device classes imported above. The security package's own
            // ContactSensor and MotionSensor are different classes and stay in the list.
            Collections.exclude(entities, Switch.class, Dimmer.class, Actuator.class, Light.class,
                MotionSensor.class, ContactSensor.class, DuskSensor.class);

            if (!Debugging.isDeveloper()) {
                // For non-developers the first matching branch decides. SecurityModule is kept,
                // any other SecurityDevice is removed, a Device or Group is removed when its area
                // is null, and everything else is kept. For example, a Device with no area is
                // dropped, while one with an area stays.
                Collections.exclude(entities, new Collections.ExclusionCondition() {
                    @Override
                    public boolean exclude(Object object) {
                        Entity entity = (Entity) object;
                        if (entity instanceof SecurityModule) {
                            return false;
                        } else if (entity instanceof SecurityDevice) {
                            return true;
                        } else if (entity instanceof Device) {
                            return ((Device) entity).area == null;
                        } else if (entity instanceof Group) {
                            return ((Group) entity).area == null;
                        }
                        return false;
                    }
                });
            }

            controller.entities = entities;

            // The subset used for the security-system and battery flags. Activation sensors are
            // checked against the whole filtered list instead.
            List<Entity> securityDevices = Collections.filter(controller.entities, SecurityDevice.class);

            controller.containsSecuritySystem = Collections.contains(securityDevices,
                SecurityDevice.class);
            // The fully qualified names pick the security package's sensor classes, not the 433
            // MHz ones imported at the top.
            controller.containsActivationSensors = Collections.contains(controller.entities,
                com.veltanix.smarthome.commons.models.devices.security.ContactSensor.class,
                com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class);
            // Only security devices are checked for a BatterySensorSimple component, so the
            // battery items depend on security hardware alone.
            controller.containsBatterySensors = Devices.containsComponent(securityDevices,
                BatterySensorSimple.class);

            // Item order is fixed: status, armed, disarmed, battery low, battery ok. Each item is
            // enabled by its flag. The click actions read controller.entities when tapped, so they use the
            // list from the latest run.
            controller.securityConditions.postValue(SecurityConditionsController.notifyDataChanged(new ArrayList<ConditionTypeViewModel>(Arrays.asList(
                controller.newViewModel(R.string.security_status, controller.containsSecuritySystem,
                    new ConditionTypeViewModel.ClickAction() {
                        @Override
                        public void onClick() {
                            // In ConditionsActivity this opens SecurityStateEditActivity. The
                            // status item needs no entity list.
                            controller.view.selectSecurityState();
                        }
                    }),
                controller.newViewModel(R.string.is_armed, controller.containsSecuritySystem,
                    new ConditionTypeViewModel.ClickAction() {
                        @Override
                        public void onClick() {
                            // Builds armed conditions from controller.entities as it stands at tap
                            // time, then hands them to the View for selection.
                            controller.view.selectConditions(
                                Conditions.createConditions(
                                    ConditionType.CONDITION_DEVICE_ARMED,
                                    controller.entities
                                )
                            );
                        }
                    }),
                controller.newViewModel(R.string.is_disarmed, controller.containsSecuritySystem,
                    new ConditionTypeViewModel.ClickAction() {
                        @Override
                        public void onClick() {
                            controller.view.selectConditions(Conditions.createConditions(
                                ConditionType.CONDITION_DEVICE_DISARMED,
                                controller.entities
                            ));
                        }
                    }),
                controller.newViewModel(R.string.is_battery_low, controller.containsBatterySensors,
                    new ConditionTypeViewModel.ClickAction() {
                        @Override
                        public void onClick() {
                            controller.view.selectConditions(Conditions.createConditions(
                                ConditionType.CONDITION_DEVICE_BATTERY_LOW,
                                controller.entities
                            ));
                        }
                    }),
                controller.newViewModel(R.string.is_battery_ok, controller.containsBatterySensors,
                    new ConditionTypeViewModel.ClickAction() {
                        @Override
                        public void onClick() {
                            controller.view.selectConditions(Conditions.createConditions(
                                ConditionType.CONDITION_DEVICE_BATTERY_OK,
                                controller.entities
                            ));
                        }
                    })))
            ));
            // Returns null only to satisfy Callable.
            return null;
        }
    }
}
