/*
 * Sets up process-wide services when the Android application starts and keeps them in one shared
 * instance reached through getInstance: the log strategy and filter, the theme, a notification
 * channel, the database and a LightwaveRFController. As an ActiveActivitiesTracker.Listener it
 * follows the app moving to and from the foreground. Stop saves an ICS1000 account, stops the
 * controller's gateway and discards the controller. Start reopens the database and re-applies the
 * stored State, which rebuilds the controller and restarts its gateway. getSmartHomeContext and
 * getGatewayControl supply the other kind of gateway connection.
 */
package com.veltanix.smarthome;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.Themes;
import com.veltanix.smarthome.commons.business.LoginLocal;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.net.GatewayClient;
import com.veltanix.smarthome.commons.net.HttpClient;
import com.veltanix.smarthome.commons.net.UdpClient;
import com.veltanix.smarthome.commons.utils.ActiveActivitiesTracker;
import com.veltanix.smarthome.commons.utils.AndroidLogger;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.FileLogger;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.LogFilter;
import com.veltanix.smarthome.commons.utils.PersistentFilter;
import com.veltanix.smarthome.commons.utils.SharedData;
import com.veltanix.smarthome.ics1000.models.LightwaveRFAccount;
import com.veltanix.smarthome.ics1000.utils.Ics1000Preferences;

import java.net.SocketException;

public class ApplicationContext extends MultiDexApplication implements ActiveActivitiesTracker.Listener {
    /**
     * Assigned at the start of onCreate, so getInstance returns null only before that runs.
     */
    private static ApplicationContext instance = null;
    /**
     * Starts as SCANNING. onApplicationStart re-applies whatever value it holds, and
     * onApplicationStop reads it to decide whether to save the account.
     */
    public State state = State.SCANNING;
    public Database database;
    public SmartHomeContext smarthome;
    /**
     * Built in onCreate and set to null on stop or on a switch to ICS2000 or IPCam. getLightwave
     * builds it again on demand.
     */
    private LightwaveRFController lightwave;
    private boolean isMonitorRegistered;

    public static ApplicationContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate and the rest of the setup, so code run during startup can
        // already reach getInstance.
        instance = this;

        Log.d("onCreate " + this, Log.Category.LIFECYCLE_ACTIVITIES);
        super.onCreate();

        // Old log files are cleaned before the file-writing strategy below is installed.
        FileLogger.cleanLogFiles(this);

        Log.setLogStrategy(new Logger());
        Log.setLogFilter(new Filter());

        Themes.setTheme(new SharedData(this).getTheme());

        // Notification channels exist only from API 26. Notifications must be posted with the ids
        // "default" and "general" to use this channel and group.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager nm = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);

            String name = instance.getString(R.string.general);
            NotificationChannelGroup ncg = new NotificationChannelGroup("general", name);
            nm.createNotificationChannelGroup(ncg);

            String description = instance.getString(R.string._default);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("default", description, importance);
            mChannel.setGroup("general");
            // Configure the notification channel.
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Timings in milliseconds: no delay, vibrate 250, pause 250, vibrate 250.
            mChannel.setVibrationPattern(new long[]{0, 250, 250, 250});
            nm.createNotificationChannel(mChannel);

        }

        // The controller is built eagerly and the database opened here. onApplicationStart opens
        // the database again on every return to the foreground.
        lightwave = new LightwaveRFController(this);
        database = new Database(this);
        database.open();
    }

    @Override
    public final void onApplicationStart() {
        Log.d("onApplicationStart " + this, Log.Category.LIFECYCLE_ACTIVITIES);

        database.open();
        // Re-applying the current state restarts the gateway. Stop cleared lightwave, so SCANNING
        // or ICS1000 go through getLightwave, which builds a fresh controller.
        setState(state);
    }

    @Override
    public final void onApplicationStop() {
        Log.d("onApplicationStop " + this, Log.Category.LIFECYCLE_ACTIVITIES);
        if (isMonitorRegistered) {
            isMonitorRegistered = false;
        }

        // Only ICS1000 saves the account. Calling getLightwave here builds and loads a controller
        // if none exists.
        switch (state) {
            case ICS1000:
                if (getLightwave().account != null) {
                    getLightwave().data.save(getLightwave().account);
                }
                break;
        }
        if (lightwave != null) {
            lightwave.gateway.stop(this);
        }

        // Cleared so that the next getLightwave call builds a new controller.
        lightwave = null;
    }

    @Override
    public final void onApplicationDestroyed() {
        Log.d("onApplicationDestroyed " + this, Log.Category.LIFECYCLE_ACTIVITIES);
        // With the context dropped, the next getSmartHomeContext call tries to log in again from
        // stored credentials.
        smarthome = null;
    }

    /**
     * Records the state, then acts on the controller's gateway. SCANNING and ICS1000 start it,
     * creating the controller if needed. ICS2000 and IPCam stop it and drop the controller.
     */
    public final void setState(State state) {
        Log.i("Application changed state to " + state, Log.Category.LIFECYCLE_ACTIVITIES);
        this.state = state;

        switch (state) {
            case SCANNING:
                getLightwave().gateway.start(this);
                break;
            case ICS1000:
                getLightwave().gateway.start(this);
                break;
            case ICS2000:
                if (lightwave != null) {
                    lightwave.gateway.stop(this);
                    lightwave = null;
                }
                break;
            case IPCam:
                if (lightwave != null) {
                    lightwave.gateway.stop(this);
                    lightwave = null;
                }
                break;
        }
    }

    /**
     * Picks UDP when the context's gateway reports it can be reached over the LAN, and HTTP
     * otherwise. A missing context or gateway also means HTTP. A SocketException while building
     * the UDP client falls back to HTTP.
     */
    public final GatewayClient getGatewayControl() {
        boolean useUDP;

        SmartHomeContext context = getSmartHomeContext();
        if (context != null && context.gateway != null) {
            useUDP = context.gateway.isAccessibleByLAN();
        } else
            useUDP = false;

        try {
            if (useUDP)
                return new UdpClient();
            else
                return new HttpClient(smarthome);
        } catch (SocketException e) {
            e.printStackTrace();
            return new HttpClient(smarthome);
        }
    }

    public final boolean hasSmartHomeContext() {
        return (smarthome != null);
    }

    /**
     * If no context exists and a non-empty password is stored, starts a local login with the
     * stored email and password. The method then returns smarthome as it stands, which may still
     * be null.
     */
    public final SmartHomeContext getSmartHomeContext() {
        if (smarthome == null) {
            Log.i("Recreating smarthome context");
            SharedData data = new SharedData(this);
            if (data.getPassword() != null && !data.getPassword().equals("")) {
                LoginLocal login = new LoginLocal(data.getEmail(), data.getPassword());
                login.execute();
            }
        }
        return smarthome;
    }

    /**
     * Builds the controller if needed. If the controller has no account and both stored email and
     * password are non-empty, it loads the account locally, saves the gateway MAC address in
     * preferences and switches to ICS1000. setState(ICS1000) calls back into this method, which
     * then finds the controller already built.
     */
    public final LightwaveRFController getLightwave() {
        if (lightwave == null) {
            Log.i("Creating new lightwaveRF controller");
            lightwave = new LightwaveRFController(this);
        }

        if (lightwave.account == null) {
            Log.d("Creating new lightwaveRF context");
            Ics1000Preferences preferences = new Ics1000Preferences(this);
            String password = preferences.getPassword();
            String email = preferences.getEmail();
            if (!email.equals("") && !password.equals("")) {
                LightwaveRFAccount account = lightwave.data.loadLocal(email, password);
                if (account != null) {
                    lightwave.setAccount(account);
                    preferences.setMacAddress(lightwave.gateway.gateway.getMacAddressString());
                    setState(State.ICS1000);
                }
            }
        }

        return lightwave;
    }

    @Override
    public void onLowMemory() {
        Log.d("onLowMemory " + this, Log.Category.LIFECYCLE_ACTIVITIES);
        // Both memory callbacks only log, including Log.debugMemory output, and then defer to the
        // superclass.
        Log.debugMemory();
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d("onTrimMemory(" + level + ") " + this, Log.Category.LIFECYCLE_ACTIVITIES);
        Log.debugMemory();
        super.onTrimMemory(level);
    }

    public enum State {
        SCANNING,
        ICS1000,
        ICS2000,
        IPCam
    }

    /**
     * Sends every message both to the Android logger and to the file logger.
     */
    private final class Logger implements Log.Strategy {
        private AndroidLogger androidLogger = AndroidLogger.getInstance();
        private FileLogger fileLogger = FileLogger.getInstance();

        @Override
        public final void log(Log.Priority priority, String tag, String message) {
            androidLogger.log(priority, tag, message);
            fileLogger.log(priority, tag, message);
        }
    }

    /**
     * Lets a message through only when Debugging.isDeveloper() is true and the persistent filter
     * accepts its categories. Because of the short-circuit, the persistent filter is not consulted
     * otherwise. setEnabled passes straight through to it.
     */
    private final class Filter implements Log.Filter {
        private PersistentFilter filter;

        private Filter() {
            filter = PersistentFilter.getInstance(LogFilter.getInstance(), ApplicationContext.this);
        }

        @Override
        public final boolean filter(Log.Category... categories) {
            return Debugging.isDeveloper() && filter.filter(categories);
        }

        @Override
        public final void setEnabled(Log.Category category, boolean logging) {
            filter.setEnabled(category, logging);
        }
    }
}
