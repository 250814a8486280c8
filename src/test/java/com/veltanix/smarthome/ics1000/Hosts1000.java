package com.veltanix.smarthome.ics1000;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.net.LightwaveRFListenerService;
import com.veltanix.smarthome.commons.utils.SharedData;
import com.veltanix.smarthome.ics1000.activities.LightWaveRFActivity;
import com.veltanix.smarthome.ics1000.activities.ZoneActivity;
import com.veltanix.smarthome.ics1000.views.BaseDeviceView;
import com.veltanix.smarthome.login.LoginActivity;

import hosts.Fixture1000;

import java.util.function.Predicate;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The older gateway line's hosts on 127.0.0.1 (cloud routes and the older gateway, seeded or
 * empty), Wi-Fi as the active network, the app's UDP listener service running as Android runs it
 * once the app starts it, and a login through the app's login screen when a test asks for it.
 */
public final class Hosts1000 extends ExternalResource {

    public Fixture1000 fixture;
    private final boolean seeded;
    private ServiceController<LightwaveRFListenerService> listener;

    private Hosts1000(boolean seeded) {
        this.seeded = seeded;
    }

    public static Hosts1000 seeded() {
        return new Hosts1000(true);
    }

    public static Hosts1000 empty() {
        return new Hosts1000(false);
    }

    @Override
    protected void before() throws Throwable {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Hosts.setWifi(true);
        fixture = seeded ? Fixture1000.seeded() : Fixture1000.empty();
        listener = Robolectric.buildService(LightwaveRFListenerService.class).create();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, LightwaveRFListenerService.class), listener.get().onBind(new Intent()));
    }

    @Override
    protected void after() {
        fixture.stop();
        listener.destroy();
        ShadowLooper.idleMainLooper();
        ApplicationContext.getInstance().setState(ApplicationContext.State.ICS2000);
    }

    /** Chooses this line on the login screen, as its product tile does. */
    public static void chooseLine() {
        new SharedData(RuntimeEnvironment.getApplication()).setGateway(LoginActivity.State.ICS1000);
    }

    /** The login screen with this line chosen, as the app shows it. */
    public static LoginActivity loginScreen(Intent intent) {
        chooseLine();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Types the credentials on the login screen and taps log in; gives the screen. */
    public static LoginActivity logIn(String email, String pin) {
        LoginActivity screen = loginScreen(new Intent());
        ((EditText) screen.findViewById(R.id.login_email)).setText(email);
        ((EditText) screen.findViewById(R.id.login_pwd)).setText(pin);
        screen.findViewById(R.id.login_btn).performClick();
        return screen;
    }

    /** Logs in with the seeded account and waits until the gateway answers on the LAN. */
    public LightwaveRFController login() throws Exception {
        logIn(Fixture1000.EMAIL, Fixture1000.PIN);
        waitForStart(LightWaveRFActivity.class);
        final LightwaveRFController controller = ApplicationContext.getInstance().getLightwave();
        assertEquals(ApplicationContext.State.ICS1000, ApplicationContext.getInstance().state);
        Hosts.waitFor(() -> controller.gateway.switchAvailable);
        return controller;
    }

    /** Waits until the app starts the given screen (skipping others started before) and gives its intent. */
    public static Intent waitForStart(Class<? extends Activity> screen) throws Exception {
        final Intent[] started = new Intent[1];
        Hosts.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** The first view of the given kind right under parent that matches. */
    public static <T extends View> T find(View parent, Class<T> kind, Predicate<T> match) {
        ViewGroup group = (ViewGroup) parent;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (kind.isInstance(child) && match.test(kind.cast(child))) return kind.cast(child);
        }
        throw new AssertionError("no matching " + kind.getSimpleName());
    }

    /** The row of the named device on a room's screen. */
    public static BaseDeviceView row(ZoneActivity room, String name) {
        return find(room.findViewById(R.id.zoneItems), BaseDeviceView.class, row -> row.getDevice().name.equals(name));
    }

    /** Types the name into the dialog the screen just opened and taps its positive button. */
    public static void enterName(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The main screen as the login opens it. */
    public static LightWaveRFActivity mainScreen(Intent intent) {
        return Robolectric.buildActivity(LightWaveRFActivity.class, intent).setup().get();
    }
}
