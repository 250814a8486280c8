package com.veltanix.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.net.LightwaveRFListenerService;
import com.veltanix.smarthome.commons.tasks.LoginTask;

import hosts.Fixture;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Shared test fixture: the host stand-ins on 127.0.0.1 (seeded with one account, its gateway,
 * home, rooms and devices, or empty), Wi-Fi as the phone's active network, and a login through
 * the app's own LoginTask when a test asks for it.
 */
public final class Hosts extends ExternalResource {

    public Fixture fixture;
    private final boolean seeded;
    private ServiceController<LightwaveRFListenerService> listener;

    private Hosts(boolean seeded) {
        this.seeded = seeded;
    }

    public static Hosts seeded() {
        return new Hosts(true);
    }

    public static Hosts empty() {
        return new Hosts(false);
    }

    @Override
    protected void before() throws Throwable {
        // A phone has an Android id; the app's device id is made from it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        setWifi(true);
        // The app keeps one database helper per process: each test starts from empty tables, as
        // a fresh install does, once work an earlier test left on the app's executors has ended.
        settle();
        Database database = ApplicationContext.getInstance().database;
        database.open();
        // Foreign keys off around the reset, as when Android itself upgrades before onOpen: else
        // dropping a table whose parent is gone already fails and the drops roll back.
        database.database.execSQL("PRAGMA foreign_keys=OFF;");
        Database.Helper.getInstance(RuntimeEnvironment.getApplication()).onUpgrade(database.database, 21, 21);
        database.database.execSQL("PRAGMA foreign_keys=ON;");
        // Android creates a service bound with BIND_AUTO_CREATE and hands its name and binder to
        // the connection; Robolectric does so when told. The login screen binds this one.
        listener = Robolectric.buildService(LightwaveRFListenerService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LightwaveRFListenerService.class),
                listener.get().onBind(null));
        fixture = seeded ? Fixture.seeded() : Fixture.empty();
    }

    @Override
    protected void after() {
        // The screens the test opened through Start end first, giving back what they hold.
        Start.finish();
        listener.destroy();
        fixture.stop();
    }

    /** Makes Wi-Fi the active network, or leaves the phone without one. */
    public static void setWifi(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the app's LoginTask as the login screen does and gives its result code. */
    public static int runLogin(String email, String passwordHash) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginTask task = new LoginTask(activity, email, passwordHash);
        task.execute();
        Integer result = task.get(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** Logs in with the seeded account and gives the app's smart-home context. */
    public SmartHomeContext login() throws Exception {
        assertEquals(200, runLogin(Fixture.EMAIL, Account.hash(Fixture.PASSWORD)));
        return ApplicationContext.getInstance().smarthome;
    }

    /** Waits until the work queued on the app's shared executors (AsyncTask's serial one, the controllers') has run. */
    public static void settle() throws Exception {
        for (int round = 0; round < 3; round++) {
            CountDownLatch serial = new CountDownLatch(1), injected = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(serial::countDown);
            Injection.EXECUTOR.execute(injected::countDown);
            waitFor(() -> serial.getCount() + injected.getCount() == 0);
        }
    }

    /** Idles the main looper until the condition holds (at most 15 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
