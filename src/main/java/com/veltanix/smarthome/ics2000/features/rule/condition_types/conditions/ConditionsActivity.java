/*
 * Hosts the tabbed screen for picking a rule condition type: devices, time and, when the saved or
 * first-computed tab count is 3, security. The home id and rule from the launching intent go to
 * SectionPagerAdapter, which builds one fragment per tab. Each tab's controller calls back through
 * this activity's View methods, which either show an explanatory dialog or start an editor
 * activity with startActivityForResult. An OK result from any editor is passed straight back to
 * this activity's caller and the screen closes, so a condition is added in one pass.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types.conditions;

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
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeFragment;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.DevicesActivity;
import com.veltanix.smarthome.ics2000.features.rule.modify.SecurityStateEditActivity;
import com.veltanix.smarthome.ics2000.features.rule.timeframe.StartTimeTypeActivity;
import com.veltanix.smarthome.ics2000.features.rule.timeframe.TimeFrameAndroidRepository;
import com.veltanix.smarthome.ics2000.features.rule.timeframe.WeekDateActivity;
import com.veltanix.smarthome.ics2000.features.rules.setup.conditions.SensorConditionActivity;
import com.veltanix.smarthome.views.CustomActionBar;
import com.veltanix.smarthome.views.TabViewWithTitleRight;

import java.io.Serializable;
import java.util.List;

public class ConditionsActivity extends TraceableActivity
    implements
      DeviceConditionsController.View,
      SecurityConditionsController.View,
      TimeConditionsController.View,
      CustomActionBar.ActionBarListener
{

    // The security tab is only shown to developers.
    private int tabCount;

    /* Activity Lifecycle Methods */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        final CustomActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.setTitle(getTitle());
        actionBar.setViewListener(this);

        // On first creation the count comes from the developer check: 3 tabs for developers, 2
        // otherwise. After recreation the saved count is reused instead, falling back to 2 if the
        // key is missing, so the tab strip matches the pages the FragmentManager restores.
        tabCount = savedInstanceState == null
            ? Debugging.isDeveloper() ? 3 : 2
            : savedInstanceState.getInt("tab_count", 2);

        final TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setCustomView(new TabViewWithTitleRight(
            this, R.drawable.icon_remote_control, R.string.devices)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(new TabViewWithTitleRight(
            this, R.drawable.icon_clock, R.string.time)));

        // Tabs are added in the same order as the positions in SectionPagerAdapter.getItem: 0
        // devices, 1 time, 2 security. Reordering one without the other mislabels the pages.
        if (tabCount > 2) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(new TabViewWithTitleRight(
                    this, R.drawable.tab_security_unselected, R.string.security)));
        }

        final ViewPager viewPager = findViewById(R.id.pager);
        final Intent intent = getIntent();
        // A missing home id extra becomes -1, and a missing rule extra gives null here. The
        // adapter gets the same tabCount as the tab strip, so both report the same number of
        // pages.
        viewPager.setAdapter(new SectionPagerAdapter(getSupportFragmentManager(),
                    intent.getLongExtra(Extras.EXTRA_HOME_ID, -1), (Rule) intent.getSerializableExtra(Extras.EXTRA_RULE),
                    tabCount));
        // The two listeners link swipes and tab taps in both directions; without either one the
        // tab strip and the pager drift out of step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate so that a rotation or process restore keeps the tab count that the
        // existing fragments were created for.
        outState.putInt("tab_count", tabCount);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked because every launch here uses 2. A cancelled editor
        // leaves the user on this screen to choose another type. An OK result closes it and
        // forwards the editor's data unchanged.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /* Controller View methods */

    @Override
    public final void showItemDisabledDialog() {
        // The OK button only dismisses. The neutral button opens the webshop products page from
        // HttpFactory's redirect URI with an ACTION_VIEW intent.
        new AlertDialog.Builder(this)
            .setTitle(R.string.not_available)
            .setMessage(R.string.rule_condition_not_available)
            .setPositiveButton(R.string.ok, null)
            .setNeutralButton(R.string.visit_webshop, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    final Uri url = HttpFactory.getRedirectUri(
                        HttpFactory.Category.WEBSHOPS, HttpFactory.Item.PRODUCTS);
                    startActivity(new Intent(Intent.ACTION_VIEW, url));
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
    public final void showMaximumTimeFramesReachedDialog() {
        new AlertDialog.Builder(this)
            .setTitle(R.string.maximum_timespans_reached)
            .setMessage(R.string.rule_timespans_limited_to_1)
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
    public final void createTimeFrame() {
        // The new TimeFrame is handed over by storing it in TimeFrameAndroidRepository before the
        // editor starts, not by putting it in an intent extra.
        final Intent intent = new Intent(this, StartTimeTypeActivity.class);
        TimeFrameAndroidRepository.newInstance(new TimeFrame());
        startActivityForResult(intent, 2);
    }

    @Override
    public final void createLightTimeFrame() {
        // A preset daytime frame goes straight to WeekDateActivity and skips the start-time type
        // step. createDarkTimeFrame below does the same with a night-time frame.
        final Intent intent = new Intent(this, WeekDateActivity.class);
        TimeFrameAndroidRepository.newInstance(TimeFrame.dayTime());
        startActivityForResult(intent, 2);
    }

    @Override
    public final void createDarkTimeFrame() {
        final Intent intent = new Intent(this, WeekDateActivity.class);
        TimeFrameAndroidRepository.newInstance(TimeFrame.nightTime());
        startActivityForResult(intent, 2);
    }

    @Override
    public final void selectConditions(List<ICondition> conditions) {
        final Intent intent = new Intent(this, DevicesActivity.class);
        // The cast needs the runtime list to implement Serializable; otherwise it throws
        // ClassCastException before the intent is sent.
        intent.putExtra(Extras.EXTRA_CONDITIONS, (Serializable) conditions);
        startActivityForResult(intent, 2);
    }

    @Override
    public final void selectSensorAndTemperature(List<Entity> entities, boolean greaterThan,
                                                 int index) {
        final Intent intent = new Intent(this, SensorConditionActivity.class);
        // The candidate sensors, the greater-than or less-than choice and the index are all passed
        // as extras for SensorConditionActivity to read.
        intent.putExtra(Extras.EXTRA_DEVICES, (Serializable) entities);
        intent.putExtra(Extras.EXTRA_BOOLEAN, greaterThan);
        intent.putExtra(Extras.EXTRA_INDEX, index);
        startActivityForResult(intent, 2);
    }

    @Override
    public final void selectSecurityState() {
        final Intent intent = new Intent(this, SecurityStateEditActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * The action button is hidden in onCreate, so these action bar callbacks need no behaviour on
     * this screen.
     */
    @Override public final void onDonePressed() { /* do nothing */ }
    @Override public final void onEditPressed() { /* do nothing */ }
    @Override public final void onWarningPressed() { /* do nothing */ }
    @Override public final void onAddPressed() { /* do nothing */ }

    /**
     * Maps pager positions to condition fragments. FragmentPagerAdapter keeps created fragments in
     * the FragmentManager, so getItem runs only for a position that has no existing fragment.
     */
    private static final class SectionPagerAdapter extends FragmentPagerAdapter {

        private long homeId;
        private Rule rule;
        private int tabCount;

        SectionPagerAdapter(FragmentManager fragmentManager, long homeId, Rule rule, int tabCount) {
            super(fragmentManager);
            this.homeId = homeId;
            this.rule = rule;
            this.tabCount = tabCount;
        }

        @Override
        public final int getCount() {
            return tabCount;
        }

        @Override
        public final Fragment getItem(int position) {
            switch (position) {
                // tabCount > 2 is passed as the developer flag, so the device tab follows the same
                // decision that added the security tab.
                case 0:  return DeviceConditionsFragment.newInstance(homeId, rule, tabCount > 2);
                case 1:  return TimeConditionsFragment.newInstance(rule);
                case 2:  return SecurityConditionsFragment.newInstance(homeId, rule);
                // Any position past the three known tabs gets a plain ConditionTypeFragment.
                default: return new ConditionTypeFragment();
            }
        }
    }
}
