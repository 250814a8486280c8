/*
 * Builds a home's security system on the gateway and in memory, then disarms it and reports the
 * outcome through the callback. call() loads the alarm module and the security devices from the
 * database. It creates one area and one walkout scene covering those devices, then each rule,
 * sending every item to the gateway before adding it to the securitySystem field. It finishes by
 * running the disarm task synchronously on the same thread. Only a successful disarm posts the
 * system and reports it as created.
 */
package com.veltanix.smarthome.ics2000.features.security;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.business.CreateArea;
import com.veltanix.smarthome.commons.business.CreateRule;
import com.veltanix.smarthome.commons.business.CreateScene;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityRange;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.SecuritySystem;
import com.veltanix.smarthome.commons.models.SecuritySystemFactory;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.net.GatewayClient;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Creates the security system of a home: an area and a walkout scene for the security devices,
 * plus the security rules. Afterwards the security system is disarmed.
 */
public final class CreateSecuritySystemTask implements Callable {

    /**
     * The interface defining callback methods.
     */
    interface Callback {

        void onSecuritySystemCreated(SecuritySystem system);

        void onSecuritySystemCreatedFailed(int err, SecuritySystem system);

    }

    /**
     * Construct a runnable that creates the security system and reports errors to the callback.
     */
    public static Runnable runnable(final long homeId, final Callback callback) {
        final CreateSecuritySystemTask task = new CreateSecuritySystemTask(homeId, callback);
        return new Task(task) {
            @Override
            public void onError(final int err) {
                // The field is read when the error is reported: it is null if the failure came
                // before call() assigned it, and otherwise holds whatever had been built so far.
                callback.onSecuritySystemCreatedFailed(err, task.securitySystem);
            }
        };
    }

    private long homeId;
    Callback callback;

    /**
     * Assigned before any gateway work in call(), so a later failure still reports the partly
     * built system.
     */
    SecuritySystem securitySystem;

    private CreateSecuritySystemTask(final long homeId, final Callback callback) {
        this.homeId = homeId;
        this.callback = callback;
    }

    @Override
    public Object call() throws Exception {

        final ApplicationContext context = ApplicationContext.getInstance();

        final Database db = context.database;
        final HomeDataController controller = new HomeDataController(db, homeId);

        final SecurityModule module = (SecurityModule) controller.getDevice(EntityRange.ALARM_MODULE.MIN);
        final List<Entity> entities = controller.getSecurityDevices();

        // Create a security system.
        securitySystem = new SecuritySystem();
        securitySystem.homeId = homeId;
        securitySystem.securityModule = module;
        securitySystem.devices = entities;
        securitySystem.areas = new ArrayList<>(1);
        securitySystem.scenes = new ArrayList<>(1);
        // These are initial capacities only; the lists grow if the factory returns more items.
        securitySystem.rules = new ArrayList<>(21);

        final GatewayClient gateway = context.getGatewayControl();

        // Create an area, including all entities.
        final Area area = SecuritySystemFactory.createArea(module, entities);
        new CreateArea(area, gateway).execute();
        securitySystem.add(area);

        // Create the walkout scene.
        final Scene scene = SecuritySystemFactory.createWalkoutScene(module, entities);
        new CreateScene(scene, gateway).execute();
        securitySystem.add(scene);

        // Add all the rules.
        final List<Rule> rules = SecuritySystemFactory.createRules(module, entities, scene);
        // Rules come after the scene because createRules takes the created scene as input. Each
        // rule is added locally only after its execute() call returns.
        for (Rule rule : rules) {
            new CreateRule(rule, gateway).execute();
            securitySystem.add(rule);
        }

        // Disarm the security system.
        DisarmSecuritySystemTask.runnable(securitySystem, new DisarmSecuritySystemTask.Callback() {
            @Override
            public void onSecuritySystemDisarmed() {
                // The system is posted only after a successful disarm, and before the caller's
                // success callback.
                securitySystem.post(securitySystem);
                callback.onSecuritySystemCreated(securitySystem);
            }

            @Override
            public void onSecuritySystemDisarmedFailed(int err) {
                callback.onSecuritySystemCreatedFailed(err, securitySystem);
            }
        }).run();
        return null;
    }
}
