/*
 * Main tab screen hosting five tabs: Home, Scenes, Timers, Energy and More, each backed by its own
 * activity. It applies the app theme and registers itself as Home's main activity. It also reports
 * each lifecycle step to ActiveActivitiesTracker. An intent can pick the starting tab by tag
 * through EXTRA_TAB_TO_OPEN, or open the tutorial on top with `enter_tutorial`.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.TabHost;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.ThemeType;
import com.veltanix.smarthome.commons.activities.Themeable;
import com.veltanix.smarthome.commons.activities.Themes;
import com.veltanix.smarthome.commons.utils.ActiveActivitiesTracker;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.views.TabView;

import java.util.HashMap;
import java.util.Map;

public class LightWaveRFActivity extends TabActivity implements Themeable {
  @Override
  protected void attachBaseContext(Context context) {
    // The base context is wrapped before any resources load, so the themed configuration applies
    // to the whole activity.
    super.attachBaseContext(Themes.wrap(context));
  }

  @Override
  public final ThemeType getThemeType() {
    return ThemeType.DEFAULT;
  }

  /**
   * Called when the activity is first created.
   */

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Styling runs before setContentView so the layout inflates with the theme applied.
    Themes.style(this);
    setContentView(R.layout.main);
    ActiveActivitiesTracker.activityCreated();
    // Other screens use this registered activity to show messages, such as EventsActivity2's
    // Home/Away delete notice.
    Home.setMainActivity(this);
    // Maps each tab tag to its position so a requested tag can be turned into an index; the
    // indices follow the order the tabs are added.
    Map<String, Integer> tabs = new HashMap<>();
    TabHost tabHost = getTabHost();  // The activity TabHost

    // Tab for Home
    tabHost.addTab(tabHost.newTabSpec("home")
        .setIndicator(new TabView(this, getString(R.string.home), ContextCompat.getDrawable(this, R.drawable.tab_home)))
        .setContent(new Intent(this, ZonesActivity.class)));
    tabs.put("home", 0);

    // Tab for Scenes
    tabHost.addTab(tabHost.newTabSpec("scenes")
        .setIndicator(new TabView(this, getString(R.string.scenes), ContextCompat.getDrawable(this, R.drawable.tab_scenes)))
        .setContent(new Intent(this, EventsActivity2.class)));
    tabs.put("scenes", 1);

    // Tab for Timers
    tabHost.addTab(tabHost.newTabSpec("timers")
        .setIndicator(new TabView(this, getString(R.string.timers), ContextCompat.getDrawable(this, R.drawable.tab_rules)))
        .setContent(new Intent(this, TimersActivity.class)));
    tabs.put("timers", 2);

    // Tab for Energy
    tabHost.addTab(tabHost.newTabSpec("energy")
        .setIndicator(new TabView(this, getString(R.string.energy), ContextCompat.getDrawable(this, R.drawable.tab_energy)))
        .setContent(new Intent(this, EnergyActivity.class)));
    tabs.put("energy", 3);

    // Tab for More
    tabHost.addTab(tabHost.newTabSpec("more")
        .setIndicator(new TabView(this, getString(R.string.more), ContextCompat.getDrawable(this, R.drawable.tab_more)))
        .setContent(new Intent(this, MenuMoreActivity.class)));
    tabs.put("more", 4);


    // Check if another tab was requested
    Integer tab = tabs.get(getIntent().getStringExtra(Extras.EXTRA_TAB_TO_OPEN));
    // An absent or unknown tag gives null, and the first tab (home) stays selected.
    if (tab != null) {
      tabHost.setCurrentTab(tab);
    }

    // Open the tutorial if requested
    if (getIntent().getBooleanExtra("enter_tutorial", false)) {
      // The tutorial opens on top of the tabs, so finishing it returns to the chosen tab.
      this.startActivity(new Intent(this, IntroActivity.class));
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Each tracker call is paired with the lifecycle callback that has the same meaning, and each
    // runs after the superclass step.
    ActiveActivitiesTracker.activityStarted(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    ActiveActivitiesTracker.activityStopped(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ActiveActivitiesTracker.activityDestroyed();
  }
}
