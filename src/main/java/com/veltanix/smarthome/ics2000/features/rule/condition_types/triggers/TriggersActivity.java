/*
 * Shows a tabbed picker for rule triggers: a ViewPager of trigger fragments (devices, time and, in
 * developer mode, security) kept in step with a TabLayout. The fragments call back into this
 * activity through their controller View interfaces. Each callback either returns a single
 * condition to the caller at once or opens a sub-screen with startActivityForResult. A sub-screen
 * that ends with RESULT_OK has its data passed on unchanged as this activity's result, and the
 * picker then closes. The tab count is set on first creation and kept through the saved instance
 * state.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types.triggers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.models.time.FixedTime;
import com.veltanix.smarthome.commons.models.time.Sunrise;
import com.veltanix.smarthome.commons.models.time.Sunset;
import com.veltanix.smarthome.commons.models.time.WeekDate;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeFragment;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.DevicesActivity;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.RemotesActivity;
import com.veltanix.smarthome.ics2000.features.rule.modify.SecurityStateEditActivity;
import com.veltanix.smarthome.ics2000.features.rule.timer.TimeActivity;
import com.veltanix.smarthome.ics2000.features.rules.setup.conditions.SensorConditionActivity;
import com.veltanix.smarthome.views.CustomActionBar;
import com.veltanix.smarthome.views.TabViewWithTitleRight;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class TriggersActivity extends TraceableActivity implements DeviceTriggersController.View, SecurityTriggersController.View, TimeTriggersController.View, CustomActionBar.ActionBarListener {
    /**
     * Number of tabs and pager pages, 2 or 3; the tab bar and the adapter both read it, so they
     * always agree on how many pages exist.
     */
    private int tabCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_pager);

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.setTitle(getTitle());
        actionBar.setViewListener(this);

        // Gateway type, handed through the adapter to the device triggers fragment.
        boolean ics2000 = ApplicationContext.getInstance().getSmartHomeContext().gateway.isIcs2000();

        // A fresh start gives 3 tabs (security included) in developer mode and 2 otherwise. On
        // recreation the saved count is reused, with 2 if it is missing, so a change in developer
        // mode does not alter the tabs of a screen that already exists.
        tabCount = savedInstanceState == null ? Debugging.isDeveloper() ? 3 : 2 : savedInstanceState.getInt("tab_count", 2);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setCustomView(new TabViewWithTitleRight(this, R.drawable.icon_remote_control, R.string.devices)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(new TabViewWithTitleRight(this, R.drawable.icon_clock, R.string.time)));
        // The security tab is third, matching adapter position 2, which is only reachable when
        // tabCount is 3.
        if (tabCount > 2) tabLayout.addTab(tabLayout.newTab().setCustomView(new TabViewWithTitleRight(this, R.drawable.tab_security_unselected, R.string.security)));

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The home id falls back to -1 when the launching intent has no EXTRA_HOME_ID.
        SectionPagerAdapter adapter = new SectionPagerAdapter(getSupportFragmentManager(),
                getIntent().getLongExtra(Extras.EXTRA_HOME_ID, -1),
                (Rule) getIntent().getSerializableExtra(Extras.EXTRA_RULE),
                tabCount,
                ics2000);

        viewPager.setAdapter(adapter);

        // viewPager set listeners
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // tabLayout set listeners
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before calling super so the count is part of the bundle that onCreate reads back.
        outState.putInt("tab_count", tabCount);

        super.onSaveInstanceState(outState);
    }

    /**
     * Maps pager positions to trigger fragments; getCount limits the pages to tabCount, so
     * position 2 exists only when the security tab does.
     */
    private static final class SectionPagerAdapter extends FragmentPagerAdapter {
        private long homeId;
        private Rule rule;

        private int tabCount;

        private boolean isIcs;

        SectionPagerAdapter(FragmentManager fm, long homeId, Rule rule, int tabCount, boolean isIcs) {
            super(fm);
            this.homeId = homeId;
            this.rule = rule;
            this.tabCount = tabCount;
            this.isIcs = isIcs;
        }

        @Override
        public final int getCount() {
            return tabCount;
        }

        @Override
        public final Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // tabCount > 2 tells the device fragment whether the security tab is present.
                    return DeviceTriggersFragment.newInstance(homeId, rule, tabCount > 2, isIcs);

                case 1:
                    return TimeTriggersFragment.newInstance(rule);

                case 2:
                    return SecurityTriggersFragment.newInstance(homeId, rule);

                default:
                    // Fallback for any position above 2.
                    return new ConditionTypeFragment();
            }
        }
    }

    /**
     * Every sub-screen is started with request code 1, so the code is not checked. Any RESULT_OK
     * result closes this picker and hands its data to the caller, while a cancelled sub-screen
     * leaves the picker open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public final void showItemDisabledDialog() {
        // Offers an OK button and a neutral button that opens the web shop product redirect URI
        // with ACTION_VIEW.
        new AlertDialog.Builder(this)
                .setTitle(R.string.trigger_not_available)
                .setMessage(R.string.triggers_buy_from_webshop)
                .setPositiveButton(R.string.ok, null)
                .setNeutralButton(R.string.visit_webshop, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, HttpFactory.getRedirectUri(HttpFactory.Category.WEBSHOPS, HttpFactory.Item.PRODUCTS)));
                    }
                })
                .show();
    }

    @Override
    public final void showNotAllowedToCombineDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.unable_to_combine)
                .setMessage(R.string.rule_can_t_combine_timer_timespan)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public final void showMaximumTimersReachedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.maximum_timers_reached)
                .setMessage(R.string.rule_timers_limited_to_4)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public final void showMaximumConditionsReachedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.maximum_reached)
                .setMessage(R.string.rule_max_triggers_conditions_reached)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public final void createFixedTimer() {
        // Each timer kind starts from a default WeekDate plus a time source: the current fixed
        // time, sunrise or sunset.
        createTimer(new Timer(new WeekDate(), FixedTime.now()));
    }

    @Override
    public final void createSunriseTimer() {
        createTimer(new Timer(new WeekDate(), new Sunrise()));
    }

    @Override
    public final void createSunsetTimer() {
        createTimer(new Timer(new WeekDate(), new Sunset()));
    }

    /**
     * The timer is not returned directly. TimeActivity edits it, and its OK result reaches the
     * caller through onActivityResult.
     */
    private void createTimer(Timer timer) {
        Intent intent = new Intent(this, TimeActivity.class);
        intent.putExtra("timer", timer);
        startActivityForResult(intent, 1);
    }

    @Override
    public final void createCondition(ICondition condition) {
        // A single condition finishes the picker at once. It is wrapped in a one-element list
        // under EXTRA_CONDITIONS, and the list from Collections.singletonList is serializable, so
        // the cast holds.
        Intent data = new Intent();
        data.putExtra(Extras.EXTRA_CONDITIONS, (Serializable) Collections.singletonList(condition));

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public final void selectConditions(List<ICondition> conditions) {
        // The given conditions go to DevicesActivity for selection, and its result comes back
        // through onActivityResult.
        Intent intent = new Intent(this, DevicesActivity.class);
        intent.putExtra(Extras.EXTRA_CONDITIONS, (Serializable) conditions);

        startActivityForResult(intent, 1);
    }

    @Override
    public final void selectSensorAndTemperature(List<Entity> entities, boolean greaterThan, int index) {
        // The comparison direction and index travel as EXTRA_BOOLEAN and EXTRA_INDEX next to the
        // candidate sensors.
        Intent intent = new Intent(this, SensorConditionActivity.class);
        intent.putExtra(Extras.EXTRA_DEVICES, (Serializable) entities);
        intent.putExtra(Extras.EXTRA_BOOLEAN, greaterThan);
        intent.putExtra(Extras.EXTRA_INDEX, index);

        startActivityForResult(intent, 1);
    }

    @Override
    public final void selectTransmitter(List<Entity> transmitterEntities) {
        Intent intent = new Intent(this, RemotesActivity.class);
        intent.putExtra(Extras.EXTRA_DEVICES, (Serializable) transmitterEntities);

        startActivityForResult(intent, 1);
    }

    @Override
    public final void selectSecurityState() {
        Intent intent = new Intent(this, SecurityStateEditActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * The action bar callbacks do nothing, because onCreate hides the action button.
     */
    @Override
    public final void onAddPressed() {

    }

    @Override
    public final void onDonePressed() {

    }

    @Override
    public final void onEditPressed() {

    }

    @Override
    public final void onWarningPressed() {

    }
}
