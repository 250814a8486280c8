/*
 * Builds the main tab screen: onCreate fills a TabHost with child activities, chosen by whether a
 * gateway is present and whether it is an ICS-2000. It records each tab's tag against its index in
 * a map, then selects the tab named by the launching intent. Without a gateway the home tab lists
 * homes; with one, the home, scenes, security and rules tabs receive the current home id as an
 * extra. When a gateway exists the activity also holds a MessageService for that home, obtained in
 * onCreate and released in onDestroy. The create, start, stop and destroy callbacks report to
 * ActiveActivitiesTracker.
 */
package com.veltanix.smarthome.ics2000.features;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.TabHost;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.cameras.CameraListActivity;
import com.veltanix.smarthome.commons.activities.ThemeType;
import com.veltanix.smarthome.commons.activities.Themeable;
import com.veltanix.smarthome.commons.activities.Themes;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.events.TabPressedEvent;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.net.MessageService;
import com.veltanix.smarthome.commons.utils.ActiveActivitiesTracker;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.ics2000.features.energy.EnergyActivity;
import com.veltanix.smarthome.ics2000.features.home.HomesActivity;
import com.veltanix.smarthome.ics2000.features.home.RoomsActivity;
import com.veltanix.smarthome.ics2000.features.rules.RulesActivity;
import com.veltanix.smarthome.ics2000.features.scenes.ScenesActivity;
import com.veltanix.smarthome.ics2000.features.security.SecurityActivity;
import com.veltanix.smarthome.ics2000.features.settings.SettingsActivity;
import com.veltanix.smarthome.views.TabView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Main activity for ICS-2000 devices.
 */
public class MainTabbedActivity extends TabActivity implements Themeable {
    /**
     * Set only when a gateway exists; onDestroy releases it only when it is non-null.
     */
    private MessageService service;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every base context this activity uses passes through Themes.wrap before the base class
        // stores it.
        super.attachBaseContext(Themes.wrap(newBase));
    }

    @Override
    public final ThemeType getThemeType() {
        // A fixed theme type, final so subclasses cannot change it.
        return ThemeType.DEFAULT;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.d("onCreate " + this + ": " + savedInstanceState, Log.Category.LIFECYCLE_ACTIVITIES);
        super.onCreate(savedInstanceState);
        Themes.style(this);
        setContentView(R.layout.main2000);
        // Paired with activityDestroyed in onDestroy.
        ActiveActivitiesTracker.activityCreated();

        ApplicationContext applicationContext = (ApplicationContext) getApplicationContext();
        SmartHomeContext smartHomeContext = applicationContext.getSmartHomeContext();
        // Without a smart-home context nothing can be built, so the activity finishes before
        // adding any tab; service stays null, so onDestroy skips the release.
        if (smartHomeContext == null) {
            Log.d("Context is null. Closing " + getClass().getSimpleName() + ".");
            finish();
            return;
        }

        // Next free tab index, incremented after every tab except the last. With an ICS-2000
        // gateway the map ends as home 0, scenes 1, camera 2, security 3, rules 4, energy 5,
        // settings 6. With another gateway it is home 0, scenes 1, camera 2, rules 3, settings 4,
        // and with no gateway home 0, camera 1, settings 2.
        int currentTab = 0;
        final TabHost tabHost = getTabHost();
        Gateway gateway = ApplicationContext.getInstance().getSmartHomeContext().gateway;

        // Maps tab tags to their indexes so that an intent extra naming a tag can select that tab.
        Map<String, Integer> tabMap = new HashMap<>();
        long homeId;

        // With no gateway the home tab shows the list of homes, and no scenes tab is added.
        if (gateway == null) {
            tabHost.addTab(tabHost.newTabSpec("home")
                    .setIndicator(new TabView(this, getString(R.string.home), ContextCompat.getDrawable(this, R.drawable.tab_home)))
                    .setContent(new Intent(this, HomesActivity.class)));

            tabMap.put("home", currentTab++);
        } else {
            Home home = smartHomeContext.home;
            homeId = home.id;

            // Takes a reference that onDestroy gives back through releaseReference.
            service = MessageService.getInstance(home);

            Intent roomsIntent = new Intent(this, RoomsActivity.class);
            roomsIntent.putExtra(Extras.EXTRA_HOME_ID, homeId);
            tabHost.addTab(tabHost.newTabSpec("home")
                    .setIndicator(new TabView(this, getString(R.string.home), ContextCompat.getDrawable(this, R.drawable.tab_home)))
                    .setContent(roomsIntent));

            tabMap.put("home", currentTab++);

            tabHost.addTab(tabHost.newTabSpec("scenes")
                    .setIndicator(new TabView(this, getString(R.string.scenes), ContextCompat.getDrawable(this, R.drawable.tab_scenes)))
                    .setContent(new Intent(this, ScenesActivity.class)
                                    .putExtra(Extras.EXTRA_HOME_ID, homeId)
                    ));

            tabMap.put("scenes", currentTab++);
        }

        // The camera tab is added in every case.
        tabHost.addTab(tabHost.newTabSpec("camera")
                .setIndicator(new TabView(this, getString(R.string.camera), ContextCompat.getDrawable(this, R.drawable.tab_camera)))
                .setContent(new Intent(this, CameraListActivity.class)));

        tabMap.put("camera", currentTab++);

        // homeId is assigned again here because the compiler cannot prove it was set in the
        // earlier gateway branch.
        if (gateway != null) {
            homeId = smartHomeContext.home.id;

            // Security and energy tabs exist only for ICS-2000 gateways; rules is added for any
            // gateway.
            if (gateway.isIcs2000()) {
                tabHost.addTab(tabHost.newTabSpec("security")
                        .setIndicator(new TabView(this, getString(R.string.security), ContextCompat.getDrawable(this, R.drawable.tab_security)))
                        .setContent(new Intent(this, SecurityActivity.class).putExtra(Extras.EXTRA_HOME_ID, homeId)));
                tabMap.put("security", currentTab++);
            }

            tabHost.addTab(tabHost.newTabSpec("rules")
                    .setIndicator(new TabView(this, getString(R.string.rules), ContextCompat.getDrawable(this, R.drawable.tab_rules)))
                    .setContent(new Intent(this, RulesActivity.class).putExtra(Extras.EXTRA_HOME_ID, homeId)));
            tabMap.put("rules", currentTab++);

            if (gateway.isIcs2000()) {
                tabHost.addTab(tabHost.newTabSpec("energy")
                        .setIndicator(new TabView(this, getString(R.string.energy), ContextCompat.getDrawable(this, R.drawable.tab_energy)))
                        .setContent(new Intent(this, EnergyActivity.class)));
                tabMap.put("energy", currentTab++);
            }
        }

        tabHost.addTab(tabHost.newTabSpec("settings")
                .setIndicator(new TabView(this, getString(R.string.settings), ContextCompat.getDrawable(this, R.drawable.tab_settings)))
                .setContent(new Intent(this, SettingsActivity.class)));
        // Settings is always last and takes the current index without incrementing it.
        tabMap.put("settings", currentTab);


        // A missing extra or an unknown tag gives null from the map, so the current tab is left
        // unchanged.
        Integer defaultTab = tabMap.get(getIntent().getStringExtra(Extras.EXTRA_TAB_TO_OPEN));
        if (defaultTab != null) {
            tabHost.setCurrentTab(defaultTab);
        }


        // Only ICS-2000 gateways have a security tab whose selection is broadcast.
        if (gateway != null && gateway.isIcs2000()) {
            // The listener is installed after the initial selection, so opening straight onto
            // security through the intent extra posts no event; later changes post a
            // TabPressedEvent only for the security tag.
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(final String tabChangeTag) {
                    if ("security".equals(tabChangeTag)) {
                        EventBus.getDefault().post(new TabPressedEvent(tabChangeTag));
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        Log.d("onStart " + this, Log.Category.LIFECYCLE_ACTIVITIES);
        super.onStart();
        // Paired with activityStopped in onStop.
        ActiveActivitiesTracker.activityStarted(this);
    }

    @Override
    protected void onStop() {
        Log.d("onStop " + this, Log.Category.LIFECYCLE_ACTIVITIES);
        // Reported before super.onStop, while onStart reports after super.onStart.
        ActiveActivitiesTracker.activityStopped(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("onDestroy " + this, Log.Category.LIFECYCLE_ACTIVITIES);
        ActiveActivitiesTracker.activityDestroyed();
        super.onDestroy();

        // Null when onCreate finished early or no gateway existed.
        if (service != null) {
            service.releaseReference();
        }
    }
}
