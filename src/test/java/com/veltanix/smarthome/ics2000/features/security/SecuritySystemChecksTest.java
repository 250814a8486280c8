/*
 * Checks two pieces of security logic away from the screen. One is UpdateSecuritySystemTask's
 * refusal of systems that lack a siren or hold too many devices of one kind. The other is how
 * SecurityControlViewModel maps each alarm state of a SecurityModule to its status, arm switch and
 * progress bar. The update helper builds an in-memory SecuritySystem, runs the task's runnable on
 * the test thread and returns the error code that a failure callback reported, or 0 if none did.
 */
package com.veltanix.smarthome.ics2000.features.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.SecuritySystem;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.security.ContactSensor;
import com.veltanix.smarthome.commons.models.devices.security.MotionSensor;
import com.veltanix.smarthome.commons.models.devices.security.RemoteControl;
import com.veltanix.smarthome.commons.models.devices.security.SecurityState;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device limits an update checks, and what each alarm state shows. */
@RunWith(RobolectricTestRunner.class)
public class SecuritySystemChecksTest {

    /**
     * With kind null no siren is added and count must be 0, because kind.get() is then never
     * reached; RemoteControl::new with 8 builds a siren plus eight remotes.
     */
    private static int update(Supplier<Device> kind, int count) {
        SecuritySystem system = new SecuritySystem();
        system.securityModule = new SecurityModule();
        List<Entity> devices = new ArrayList<>();
        if (kind != null) devices.add(new Siren());
        for (int i = 0; i < count; i++) devices.add(kind.get());
        system.devices = devices;
        // A one-element array lets the anonymous callback store a result that this method reads
        // after run() returns.
        int[] error = {0};
        UpdateSecuritySystemTask.runnable(system, new UpdateSecuritySystemTask.Callback() {
            public void onSecuritySystemUpdated(SecuritySystem securitySystem) {
            }

            public void onSecuritySystemUpdateFailed(int errorCode) {
                error[0] = errorCode;
            }

            // Both failure overloads record the code, whichever of them the task calls.
            public void onSecuritySystemUpdateFailed(int errorCode, SecuritySystem securitySystem) {
                error[0] = errorCode;
            }
        }).run();
        // 0 means that neither failure callback fired.
        return error[0];
    }

    @Test
    public void anUpdateRefusesASystemWithoutSirenOrWithTooManyDevicesOfAKind() {
        // Each case changes one thing only: no siren, then eight remotes, ten contact sensors or
        // ten motion sensors beside a siren. Each expected code therefore belongs to one limit.
        assertEquals(8388609, update(null, 0));
        assertEquals(8388611, update(RemoteControl::new, 8));
        assertEquals(8388612, update(ContactSensor::new, 10));
        assertEquals(8388613, update(MotionSensor::new, 10));
    }

    @Test
    public void eachAlarmStateShowsItsTitleArmSwitchAndWalkoutBar() {
        SecurityModule module = new SecurityModule();
        SecurityControlViewModel control = new SecurityControlViewModel();
        ApplicationContext context = ApplicationContext.getInstance();

        // One module and one view model are reused; update re-reads the module each time, so each
        // state is checked in turn.
        module.setAlarmStateNow(SecurityState.DISARMED);
        control.update(module);
        assertEquals(context.getString(R.string.disarmed), control.status);
        assertFalse(control.isArmed || control.isProgressBarVisible);

        module.setAlarmStateNow(SecurityState.PRE_WALKOUT);
        control.update(module);
        // The pre-walkout state already counts as armed and shows an indeterminate bar.
        assertTrue(control.isArmed && control.isProgressBarVisible && control.isProgressBarIndeterminate);

        module.setAlarmStateNow(SecurityState.WALKOUT);
        control.update(module);
        assertEquals(context.getString(R.string.security_walkout), control.description);
        // During walkout the bar becomes determinate.
        assertTrue(control.isProgressBarVisible && !control.isProgressBarIndeterminate);

        module.setAlarmStateNow(SecurityState.ARMED);
        control.update(module);
        assertTrue(control.isArmed && module.isArmed() && !control.isProgressBarVisible);
    }
}
