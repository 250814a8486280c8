/*
 * Shows a user's electricity consumption and production, gas and water history as day, week and
 * month charts in a pager that cannot be swiped. The energy-type tabs, the period radio group and
 * the cost toggle change one shared ChartDescriptor, and updateView turns it into a page index
 * through chartMap. Each onStart runs a CreateCharts task on a single-thread executor. The task
 * fetches minute, hour and day reports from the cloud and builds one chart at a time. It hands
 * each chart to the UI thread with publishProgress and then blocks on a semaphore until
 * onProgressUpdate has shown it. Live module updates and EnergyReport events append to the
 * activity's own data sets, and a successful task merges its data into them as well.
 */
package com.veltanix.smarthome.ics2000.features.energy;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.calex.smarthome.R;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.internal.Primitives;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.fragments.TextFragment;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.EntityRange;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.actions.EntityAction;
import com.veltanix.smarthome.commons.models.cloud.EnergyReport;
import com.veltanix.smarthome.commons.models.cloud.EnergyReport2;
import com.veltanix.smarthome.commons.models.devices.virtual.EnergyModule;
import com.veltanix.smarthome.commons.models.energy.EnergyDataSet;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.HttpResponse;
import com.veltanix.smarthome.commons.net.MessageService;
import com.veltanix.smarthome.commons.parsers.events.StateUpdateEvent;
import com.veltanix.smarthome.commons.tasks.BaseTask;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.TimeUtils;
import com.veltanix.smarthome.commons.views.widgets.CustomViewPager;
import com.veltanix.smarthome.views.CustomActionBar;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own listener for the energy-type tabs, the topic toggle, the period radio group,
 * the cloud fetch callback and the action bar. The four action bar handlers below are empty.
 */
public class EnergyHistoryActivity extends TraceableActivity implements TabLayout.OnTabSelectedListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, FetchEnergyModuleDataFromCloudRunnable.Callback, CustomActionBar.ActionBarListener {
    /**
     * Paging is turned off in onCreate, so the visible page changes only through setCurrentItem in
     * updateView.
     */
    private CustomViewPager viewPager;

    /**
     * Pages are added in a fixed order in onCreate, and that order gives the positions that
     * chartMap and createFragmentName refer to.
     */
    private SectionPagerAdapter adapter;
    /**
     * Maps a chart descriptor to its adapter position. updateView looks it up with
     * graphDescriptor, which is a different instance from these keys, so a hit depends on
     * ChartDescriptor equality comparing the energy type, period and subject.
     */
    private Map<ChartDescriptor, Integer> chartMap;
    /**
     * Every energy type maps to the same three RadioButton instances. Because of this,
     * onTabSelected has to remove them from the group before it adds them again.
     */
    private Map<EnergyType, RadioButton[]> periodMap;

    /**
     * Holds the day, week and month buttons of the current energy type. onCreate checks the day
     * button before it registers the listener.
     */
    private SegmentedGroup timeSpanRadioGroup;

    /**
     * Each chart fragment is either the instance the FragmentManager restored under its pager tag
     * or a new one, so after recreation the pager and these fields point at the same objects.
     */
    private LineChartFragment averagePowerUsageInDayFragment;
    private BarChartFragment electricityUsageInWeekFragment;
    private BarChartFragment electricityUsageInMonthFragment;

    private LineChartFragment averagePowerProductionInDayFragment;
    private BarChartFragment electricityProductionInWeekFragment;
    private BarChartFragment electricityProductionInMonthFragment;

    private BarChartFragment gasUsageInDayFragment;
    private BarChartFragment gasUsageInWeekFragment;
    private BarChartFragment gasUsageInMonthFragment;

    private BarChartFragment waterUsageInDayFragment;
    private BarChartFragment waterUsageInWeekFragment;
    private BarChartFragment waterUsageInMonthFragment;

    private LineChartFragment powerMeterFragment;
    private LineChartFragment powerConsumptionFragment;
    private LineChartFragment averagePowerUsageInWeekFragment;
    private LineChartFragment powerConsumptionRealTimeFragment;

    /**
     * Obtained for the current home in onCreate, where this activity registers as an observer. The
     * observer is removed and the reference released in onDestroy.
     */
    private MessageService service;
    /**
     * Starts true in onCreate, so only the first onStart after creation aligns the two graph
     * times. Later restarts keep the values already computed.
     */
    private boolean realTimeMeasurement;

    /**
     * Set in onStart to the next multiple of updateInterval after the current time.
     * powerRealTimeGraphTime is given the same value.
     */
    private long electricityConsumptionGraphTime;
    private long powerRealTimeGraphTime;

    /**
     * The most recent CreateCharts run. onStop cancels it with interruption.
     */
    private AsyncTask createChartsTask;
    /**
     * Activity-level series fed by live module updates, EnergyReport events and a successful
     * CreateCharts run. The charts are built from CreateCharts' own sets, not from these.
     */
    private EnergyDataSet electricityConsumptionLowTariffDataSet;
    private EnergyDataSet electricityConsumptionHighTariffDataSet;
    private EnergyDataSet electricityProductionLowTariffDataSet;
    private EnergyDataSet electricityProductionHighTariffDataSet;
    private EnergyDataSet powerConsumptionDataSet;
    private EnergyDataSet powerProductionDataSet;
    private EnergyDataSet gasConsumptionDataSet;
    private EnergyDataSet waterConsumptionDataSet;
    /**
     * Interval in milliseconds used to align the graph times in onStart. The constructor sets it
     * to 10 000 ms.
     */
    private int updateInterval;

    /**
     * Single-thread executor, so CreateCharts runs queued here execute one at a time in submission
     * order.
     */
    private ScheduledExecutorService executor;
    /**
     * Shut down together with executor in onDestroy.
     */
    private ScheduledExecutorService realTimeExecutor;

    private static final SimpleDateFormat SIMPLE_TIME_FORMAT = new SimpleDateFormat("H:mm:ss", Locale.getDefault());


    /**
     * Allocates every series up front, so the event handlers and onSuccess can append to them
     * without null checks.
     */
    public EnergyHistoryActivity() {
        electricityConsumptionLowTariffDataSet = new EnergyDataSet();
        electricityConsumptionHighTariffDataSet = new EnergyDataSet();
        electricityProductionLowTariffDataSet = new EnergyDataSet();
        electricityProductionHighTariffDataSet = new EnergyDataSet();
        powerConsumptionDataSet = new EnergyDataSet();
        powerProductionDataSet = new EnergyDataSet();
        gasConsumptionDataSet = new EnergyDataSet();
        waterConsumptionDataSet = new EnergyDataSet();
        // 10 * 1000 ms gives a 10-second alignment step for the graph times.
        updateInterval = 10 * 1000;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_energy_history);

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.setViewListener(this);

        final ToggleButton topicButton = ((ToggleButton) findViewById(R.id.topic_button));
        topicButton.setOnCheckedChangeListener(this);
        // The topic toggle has its listener attached in every case, but only developers can see it
        // and use it.
        if (Debugging.isDeveloper()) {
            topicButton.setVisibility(View.VISIBLE);
        }

        // FragmentPagerAdapter tags each page it has attached with a name built from the pager and
        // the position. Looking the fragments up by that name here reuses restored instances
        // instead of creating a second copy. The instanceof check also rejects a null result and a
        // page that was swapped for a TextFragment.
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment;
        // Index 13 must equal the position of "Meter" in the adapter order below. In the same way,
        // 14 is "Old", 0 is "Power Day" and 3 is "Production Day".
        fragment = fragmentManager.findFragmentByTag(createFragmentName(13));
        if (fragment instanceof LineChartFragment) {
            powerMeterFragment = (LineChartFragment) fragment;
        } else {
            powerMeterFragment = LineChartFragment.newInstance();
        }

        fragment = fragmentManager.findFragmentByTag(createFragmentName(14));
        if (fragment instanceof LineChartFragment) {
            powerConsumptionFragment = (LineChartFragment) fragment;
        } else {
            powerConsumptionFragment = LineChartFragment.newInstance();
        }

        fragment = fragmentManager.findFragmentByTag(createFragmentName(0));
        if (fragment instanceof LineChartFragment) {
            averagePowerUsageInDayFragment = (LineChartFragment) fragment;
        } else {
            averagePowerUsageInDayFragment = LineChartFragment.newInstance();
        }

        fragment = fragmentManager.findFragmentByTag(createFragmentName(3));
        if (fragment instanceof LineChartFragment) {
            averagePowerProductionInDayFragment = (LineChartFragment) fragment;
        } else {
            averagePowerProductionInDayFragment = LineChartFragment.newInstance();
        }

        // This fragment is found by a fixed tag, not by a pager position, because it is not one of
        // the pages added to the adapter below.
        fragment = fragmentManager.findFragmentByTag("AVERAGE_POWER_USAGE_IN_WEEK");
        if (fragment instanceof LineChartFragment) {
            averagePowerUsageInWeekFragment = (LineChartFragment) fragment;
        } else {
            averagePowerUsageInWeekFragment = LineChartFragment.newInstance();
        }

        fragment = fragmentManager.findFragmentByTag(createFragmentName(1));
        if (fragment instanceof BarChartFragment) {
            electricityUsageInWeekFragment = (BarChartFragment) fragment;
        } else {
            electricityUsageInWeekFragment = BarChartFragment.newInstance();
        }

        fragment = fragmentManager.findFragmentByTag(createFragmentName(4));
        if (fragment instanceof BarChartFragment) {
            electricityProductionInWeekFragment = (BarChartFragment) fragment;
        } else {
            electricityProductionInWeekFragment = BarChartFragment.newInstance();
        }


        fragment = fragmentManager.findFragmentByTag(createFragmentName(7));
        if (fragment instanceof BarChartFragment) {
            gasUsageInWeekFragment = (BarChartFragment) fragment;
        } else {
            gasUsageInWeekFragment = BarChartFragment.newInstance();
        }

        fragment = fragmentManager.findFragmentByTag(createFragmentName(10));
        if (fragment instanceof BarChartFragment) {
            waterUsageInWeekFragment = (BarChartFragment) fragment;
        } else {
            waterUsageInWeekFragment = BarChartFragment.newInstance();
        }

        fragment = fragmentManager.findFragmentByTag(createFragmentName(2));
        if (fragment instanceof BarChartFragment) {
            electricityUsageInMonthFragment = (BarChartFragment) fragment;
        } else {
            electricityUsageInMonthFragment = BarChartFragment.newInstance();
        }

        fragment = fragmentManager.findFragmentByTag(createFragmentName(5));
        if (fragment instanceof BarChartFragment) {
            electricityProductionInMonthFragment = (BarChartFragment) fragment;
        } else {
            electricityProductionInMonthFragment = BarChartFragment.newInstance();
        }

        fragment = fragmentManager.findFragmentByTag(createFragmentName(6));
        if (fragment instanceof BarChartFragment) {
            gasUsageInDayFragment = (BarChartFragment) fragment;
        } else {
            gasUsageInDayFragment = BarChartFragment.newInstance();
        }

        fragment = fragmentManager.findFragmentByTag(createFragmentName(9));
        if (fragment instanceof BarChartFragment) {
            waterUsageInDayFragment = (BarChartFragment) fragment;
        } else {
            waterUsageInDayFragment = BarChartFragment.newInstance();
        }

        fragment = fragmentManager.findFragmentByTag(createFragmentName(8));
        if (fragment instanceof BarChartFragment) {
            gasUsageInMonthFragment = (BarChartFragment) fragment;
        } else {
            gasUsageInMonthFragment = BarChartFragment.newInstance();
        }

        fragment = fragmentManager.findFragmentByTag(createFragmentName(11));
        if (fragment instanceof BarChartFragment) {
            waterUsageInMonthFragment = (BarChartFragment) fragment;
        } else {
            waterUsageInMonthFragment = BarChartFragment.newInstance();
        }


        fragment = fragmentManager.findFragmentByTag(createFragmentName(12));
        if (fragment instanceof LineChartFragment) {
            powerConsumptionRealTimeFragment = (LineChartFragment) fragment;
        } else {
            powerConsumptionRealTimeFragment = LineChartFragment.newInstance();
        }

        // Add order sets the positions: 0–2 electricity, 3–5 production, 6–8 gas, 9–11 water, each
        // in day, week, month order, then 12 realtime, 13 meter and 14 old. chartMap and the
        // createFragmentName lookups above depend on this order.
        adapter = new SectionPagerAdapter(getSupportFragmentManager());
        adapter.add("Power Day", averagePowerUsageInDayFragment);
        adapter.add("Power Week", electricityUsageInWeekFragment);
        adapter.add("Electricity Month", electricityUsageInMonthFragment);

        adapter.add("Production Day", averagePowerProductionInDayFragment);
        adapter.add("Production Week", electricityProductionInWeekFragment);
        adapter.add("Production Month", electricityProductionInMonthFragment);

        adapter.add("Gas Day", gasUsageInDayFragment);
        adapter.add("Gas Week", gasUsageInWeekFragment);
        adapter.add("Gas Month", gasUsageInMonthFragment);


        adapter.add("Water Day", waterUsageInDayFragment);
        adapter.add("Water Week", waterUsageInWeekFragment);
        adapter.add("Water Month", waterUsageInMonthFragment);

        adapter.add("Realtime", powerConsumptionRealTimeFragment);
        adapter.add("Meter", powerMeterFragment);
        adapter.add("Old", powerConsumptionFragment);

        // Only USAGE descriptors get a position. Turning the topic toggle on switches the subject
        // to COST, which finds no entry, so updateView shows a toast and the page stays where it
        // is.
        chartMap = new HashMap<>();
        chartMap.put(new ChartDescriptor(EnergyType.ELECTRICITY, TimePeriod.DAY, Subject.USAGE), 0);
        chartMap.put(new ChartDescriptor(EnergyType.PRODUCTION, TimePeriod.DAY, Subject.USAGE), 3);
        chartMap.put(new ChartDescriptor(EnergyType.GAS, TimePeriod.DAY, Subject.USAGE), 6);
        chartMap.put(new ChartDescriptor(EnergyType.WATER, TimePeriod.DAY, Subject.USAGE), 9);
        chartMap.put(new ChartDescriptor(EnergyType.ELECTRICITY, TimePeriod.WEEK, Subject.USAGE), 1);
        chartMap.put(new ChartDescriptor(EnergyType.PRODUCTION, TimePeriod.WEEK, Subject.USAGE), 4);
        chartMap.put(new ChartDescriptor(EnergyType.GAS, TimePeriod.WEEK, Subject.USAGE), 7);
        chartMap.put(new ChartDescriptor(EnergyType.WATER, TimePeriod.WEEK, Subject.USAGE), 10);
        chartMap.put(new ChartDescriptor(EnergyType.ELECTRICITY, TimePeriod.MONTH, Subject.USAGE), 2);
        chartMap.put(new ChartDescriptor(EnergyType.PRODUCTION, TimePeriod.MONTH, Subject.USAGE), 5);
        chartMap.put(new ChartDescriptor(EnergyType.GAS, TimePeriod.MONTH, Subject.USAGE), 8);
        chartMap.put(new ChartDescriptor(EnergyType.WATER, TimePeriod.MONTH, Subject.USAGE), 11);

        viewPager = (CustomViewPager) findViewById(R.id.pager);

        viewPager.setAdapter(adapter);
        // With paging off, the user moves between pages only through the tabs and the period
        // buttons. The offscreen limit of 12 keeps pages within 12 positions of the current one
        // attached, so charts filled in the background keep their views while hidden.
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(12);

        TabLayout energyTypeTabs = (TabLayout) findViewById(R.id.energy_type_radio_group);
        // Tab 0 is selected before the listener is added, so this initial selection does not call
        // onTabSelected during setup.
        energyTypeTabs.getTabAt(0).select();
        energyTypeTabs.addOnTabSelectedListener(this);

        final RelativeLayout dateSelectionBar = (RelativeLayout) findViewById(R.id.date_selection_bar);

        // The date bar is shown only to developers. Its label shows the current date formatted
        // with ChartFactory.YEAR_FORMAT, and the two arrow listeners below do nothing.
        dateSelectionBar.setVisibility(Debugging.isDeveloper() ? View.VISIBLE : View.GONE);
        ((TextView) dateSelectionBar.findViewById(android.support.v4.R.id.time)).setText(ChartFactory.YEAR_FORMAT.format(Calendar.getInstance().getTime()));
        ((ImageView) dateSelectionBar.findViewById(R.id.select_previous_date)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ((ImageView) dateSelectionBar.findViewById(R.id.select_next_date)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // set up radio buttons for timeSpanRadioGroup

        RadioButton dayRadioButton = (RadioButton) getLayoutInflater().inflate(R.layout.segment_radio_button, null);
        // These ids are the values the period switch in onCheckedChanged(RadioGroup, int) compares
        // against.
        dayRadioButton.setId(R.id.time_span_day);
        dayRadioButton.setText(R.string.day);

        RadioButton weekRadioButton = (RadioButton) getLayoutInflater().inflate(R.layout.segment_radio_button, null);
        weekRadioButton.setId(R.id.time_span_week);
        weekRadioButton.setText(R.string.week);

        RadioButton monthRadioButton = (RadioButton) getLayoutInflater().inflate(R.layout.segment_radio_button, null);
        monthRadioButton.setId(R.id.time_span_month);
        monthRadioButton.setText(R.string.month);

        // All four entries share the three buttons, so the checked period survives a change of
        // energy-type tab.
        periodMap = new HashMap<>();
        periodMap.put(EnergyType.ELECTRICITY, new RadioButton[]{dayRadioButton, weekRadioButton, monthRadioButton});
        periodMap.put(EnergyType.PRODUCTION, new RadioButton[]{dayRadioButton, weekRadioButton, monthRadioButton});
        periodMap.put(EnergyType.GAS, new RadioButton[]{dayRadioButton, weekRadioButton, monthRadioButton});
        periodMap.put(EnergyType.WATER, new RadioButton[]{dayRadioButton, weekRadioButton, monthRadioButton});


        // A width of 0 with weight 1 shares the group's width equally, one third for each button.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        timeSpanRadioGroup = (SegmentedGroup) findViewById(R.id.time_span_radio_group);
        for (RadioButton radioButton : periodMap.get(EnergyType.ELECTRICITY)) {
            timeSpanRadioGroup.addView(radioButton, params);
        }
        timeSpanRadioGroup.setTintColor(ContextCompat.getColor(this, R.color.RedCinnabarLight));
        // Checked before the listener is set, so no callback fires here. The day button matches
        // graphDescriptor's starting period.
        timeSpanRadioGroup.check(dayRadioButton.getId());
        timeSpanRadioGroup.invalidate();
        timeSpanRadioGroup.setOnCheckedChangeListener(this);

        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        // Registering as an observer lets the service deliver module updates to this activity
        // until onDestroy.
        service = MessageService.getInstance(ApplicationContext.getInstance().getSmartHomeContext().home);
        service.addObserver(this);

        executor = Executors.newSingleThreadScheduledExecutor();
        realTimeExecutor = Executors.newSingleThreadScheduledExecutor();

        // Makes the next onStart compute fresh graph times.
        realTimeMeasurement = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters before releasing the reference, so the service stops calling back into a
        // destroyed activity.
        service.removeObserver(this);
        service.releaseReference();

        // stop the background executors
        executor.shutdownNow();
        // shutdownNow interrupts a CreateCharts run that is blocked in semaphore.acquire. The main
        // thread then waits at most one second for each executor to terminate.
        realTimeExecutor.shutdownNow();
        try {
            executor.awaitTermination(1, TimeUnit.SECONDS);
            realTimeExecutor.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (realTimeMeasurement) {
            long currentTimeMillis = System.currentTimeMillis();
            // Rounds up to the next interval boundary. For example, 1 234 567 % 10 000 = 4 567,
            // then 10 000 − 4 567 = 5 433, which gives 1 240 000. A time already on a boundary
            // moves a full interval ahead, not to itself.
            electricityConsumptionGraphTime = currentTimeMillis + (updateInterval - (currentTimeMillis % updateInterval));
            powerRealTimeGraphTime = electricityConsumptionGraphTime;
            realTimeMeasurement = false;
        }
        // A new task on every start, so each visible period reloads the charts. It runs after any
        // earlier run on the serial executor has finished.
        createChartsTask = new CreateCharts(this).executeOnExecutor(executor);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancel(true) interrupts the worker thread. A run blocked in semaphore.acquire then
        // throws InterruptedException, so it does not go on fetching reports while the activity is
        // stopped.
        createChartsTask.cancel(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switches between the COST and USAGE subjects. chartMap holds only USAGE entries, so the
        // checked state leads to the "No chart" toast.
        graphDescriptor.subject = isChecked ? Subject.COST : Subject.USAGE;
        updateView();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids not in the switch return without redrawing. Callbacks from any other radio group
        // skip the switch and go straight to updateView.
        if (group == timeSpanRadioGroup) {
            switch(checkedId) {
                case R.id.time_span_day:
                    graphDescriptor.timePeriod = TimePeriod.DAY;
                    break;
                case R.id.time_span_week:
                    graphDescriptor.timePeriod = TimePeriod.WEEK;
                    break;
                case R.id.time_span_month:
                    graphDescriptor.timePeriod = TimePeriod.MONTH;
                    break;
                default:
                    return;
            }
        }
        updateView();
    }

    @Override
    public final void onTabSelected(final TabLayout.Tab tab) {
        EnergyType energyType;
        // The tab position gives the energy type: 0 electricity, 1 production, 2 gas, 3 water. Any
        // other position is ignored.
        switch(tab.getPosition()) {
            case 0:
                energyType = EnergyType.ELECTRICITY;
                break;
            case 1:
                energyType = EnergyType.PRODUCTION;
                break;
            case 2:
                energyType = EnergyType.GAS;
                break;
            case 3:
                energyType = EnergyType.WATER;
                break;
            default:
                return;
        }

        RadioButton[] radioButtons = periodMap.get(energyType);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        // The buttons are shared between energy types and may still belong to this group, so they
        // are removed before being added again. Adding a view that already has a parent would
        // fail.
        timeSpanRadioGroup.removeAllViews();
        boolean containsCheckedButton = false;
        for (RadioButton radioButton : radioButtons) {
            timeSpanRadioGroup.addView(radioButton, params);
            // Records whether the group's current checked id belongs to one of the buttons being
            // shown.
            containsCheckedButton |= timeSpanRadioGroup.getCheckedRadioButtonId() == radioButton.getId();
        }
        // ensure one button is checked by default
        if (!containsCheckedButton && radioButtons.length > 0) {
            // check can call onCheckedChanged, which runs updateView while graphDescriptor still
            // holds the previous energy type. The updateView at the end of this method then uses
            // the new type.
            timeSpanRadioGroup.check(radioButtons[0].getId());
        }
        timeSpanRadioGroup.invalidate();
        // Set after the group has settled, so the final updateView selects the page for the new
        // energy type and the current period.
        graphDescriptor.energyType = energyType;

        updateView();
    }

    @Override
    public final void onTabUnselected(final TabLayout.Tab tab) {
        // do nothing
    }

    @Override
    public final void onTabReselected(final TabLayout.Tab tab) {
        // do nothing
    }


    @Override
    public final void onEditPressed() {

    }

    @Override
    public final void onDonePressed() {

    }

    @Override
    public final void onAddPressed() {

    }

    @Override
    public final void onWarningPressed() {

    }

    /**
     * Jumps straight to the page for graphDescriptor without a scroll animation. For example, GAS,
     * WEEK, USAGE gives position 7. If there is no entry, such as any COST descriptor, the
     * descriptor's text is shown in a toast.
     */
    private void updateView() {
        Integer index = chartMap.get(graphDescriptor);
        if (index != null) {
            viewPager.setCurrentItem(index, false);
        } else {
            Toast.makeText(this, "No chart for " + graphDescriptor, Toast.LENGTH_SHORT).show();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StateUpdateEvent event) {
        // Only the event whose id equals P1_MODULE.MIN is handled. The module stored in the home
        // for that id gets the event's states and version before its readings are sampled.
        if (event.id == EntityRange.P1_MODULE.MIN) {
            EnergyModule energyModule = ApplicationContext.getInstance().getSmartHomeContext().home.get(event.id, EnergyModule.class);
            energyModule.setStates(event.states);
            energyModule.stateVersion = event.version;
            onEnergyModuleUpdated(energyModule);
        }
    }
    @Override
    public final void onEnergyModuleUpdateReceived(final EntityAction action) {
        // The callback can arrive on any thread, so it moves to the UI thread. There it reuses the
        // EntityAction handler, and the data sets are changed only on the main thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                onEventMainThread(action);
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EntityAction entityAction) {
        // Null actions and actions whose entity is not an EnergyModule are ignored.
        if (entityAction != null && entityAction.entity instanceof EnergyModule) {
            EnergyModule energyModule = (EnergyModule) entityAction.entity;
            onEnergyModuleUpdated(energyModule);
        }
    }

    private void onEnergyModuleUpdated(EnergyModule energyModule) {

        // Every reading from one update shares this timestamp, so the series stay aligned point
        // for point.
        long currentTime = System.currentTimeMillis();

        float electricityConsumedLowTariff = energyModule.getElectricityConsumedLowTariff();
        // The meter readings for electricity, gas and water are divided by 1000 before they are
        // stored, so 12 345 becomes 12.345. The two power readings are stored unscaled.
        electricityConsumptionLowTariffDataSet.add(currentTime, electricityConsumedLowTariff / 1000F);
        float electricityConsumedHighTariff = energyModule.getElectricityConsumedHighTariff();
        electricityConsumptionHighTariffDataSet.add(currentTime, electricityConsumedHighTariff / 1000F);
        float electricityProvidedAtLowTariff = energyModule.getElectricityProducedLowTariff();
        electricityProductionLowTariffDataSet.add(currentTime, electricityProvidedAtLowTariff / 1000F);
        float electricityProvidedAtHighTariff = energyModule.getElectricityProducedHighTariff();
        electricityProductionHighTariffDataSet.add(currentTime, electricityProvidedAtHighTariff / 1000F);
        float powerConsumption = energyModule.getPowerConsumed();
        powerConsumptionDataSet.add(currentTime, powerConsumption);
        float powerProduction = energyModule.getPowerProduced();
        powerProductionDataSet.add(currentTime, powerProduction);
        float gasConsumed = energyModule.getGasConsumed();
        gasConsumptionDataSet.add(currentTime, gasConsumed / 1000F);
        float waterConsumed = energyModule.getWaterConsumed();
        waterConsumptionDataSet.add(currentTime, waterConsumed / 1000F);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EnergyReport energyReport) {
        // Appends the report's six meter series. The power consumption and power production series
        // are not touched here.
        electricityConsumptionLowTariffDataSet.addAll(energyReport.electricityConsumptionLowTariffDataSet);
        electricityConsumptionHighTariffDataSet.addAll(energyReport.electricityConsumptionHighTariffDataSet);
        electricityProductionLowTariffDataSet.addAll(energyReport.electricityProductionLowTariffDataSet);
        electricityProductionHighTariffDataSet.addAll(energyReport.electricityProductionHighTariffDataSet);
        gasConsumptionDataSet.addAll(energyReport.gasConsumptionDataSet);
        waterConsumptionDataSet.addAll(energyReport.waterConsumptionDataSet);
    }



    /**
     * Shared, mutable selection that the tab, radio and toggle listeners change in place. It
     * starts at electricity, day, usage to match tab 0 and the day button checked in onCreate.
     */
    private ChartDescriptor graphDescriptor = new ChartDescriptor(EnergyType.ELECTRICITY, TimePeriod.DAY, Subject.USAGE);


    private static String createFragmentName(final int index) {
        // The fixed middle part must match the name FragmentPagerAdapter gives pages of this
        // pager. If it does not, the onCreate lookups find nothing and new fragments are created.
        return "android:switcher:2131231116:" + index;
    }



    /**
     * Keeps a fixed page list whose entries can be swapped for other fragments. The replaced set
     * tells getItemPosition which old fragments the pager must drop.
     */
    private final class SectionPagerAdapter extends FragmentPagerAdapter {

        private List<String> titles;
        private List<Fragment> fragments;
        private Set<Fragment> replaced;

        public SectionPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.titles = new ArrayList<>();
            // The fragment list is synchronized, but it is only changed in onCreate and in
            // onProgressUpdate, both on the main thread.
            this.fragments = Collections.synchronizedList(new ArrayList<Fragment>());
            this.replaced = new HashSet<>();
        }

        /**
         * A null fragment is rejected. titles and fragments stay parallel, so getPageTitle(i)
         * describes getItem(i).
         */
        public final void add(String title, Fragment fragment) {
            if (fragment == null) throw new IllegalArgumentException();
            this.titles.add(title);
            this.fragments.add(fragment);
        }

        /**
         * Replaces only the first matching entry and does nothing if oldFragment is not in the
         * list. The old fragment is removed with commitAllowingStateLoss, so it does not throw
         * after the activity's state has been saved. The caller must then call
         * notifyDataSetChanged, as onProgressUpdate does.
         */
        public final void replace(Fragment oldFragment, Fragment newFragment) {
            ListIterator<Fragment> iterator = fragments.listIterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals(oldFragment)) {
                    getSupportFragmentManager().beginTransaction().remove(oldFragment).commitAllowingStateLoss();
                    iterator.set(newFragment);
                    replaced.add(oldFragment);
                    break;
                }
            }
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment is attached under the page's tag.
         * After a replace it therefore returns the new fragment.
         */
        @Override
        public final Fragment getItem(final int position) {
            return this.fragments.get(position);
        }

        /**
         * Reports POSITION_NONE for a fragment that was swapped out or that the list no longer
         * holds, so the pager destroys that page and asks getItem for the new one. Clearing the
         * mark makes this a one-time report. For example, after averagePowerUsageInDayFragment is
         * replaced, the pager removes it from page 0 and getItem(0) returns the TextFragment.
         */
        @Override
        public final int getItemPosition(Object object) {
            if (fragments.contains(object) && !replaced.contains(object)) {
                return super.getItemPosition(object);
            } else {
                replaced.remove(object);
                return POSITION_NONE;
            }
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }
    }


    /**
     * Builds the charts in a fixed order of steps. Each step sets state, computes the chart data
     * on the worker thread, calls publishProgress and blocks on the semaphore. onProgressUpdate
     * reads state, applies that step's data on the UI thread and then releases the semaphore. This
     * handshake means the worker never changes state or the data fields while the UI thread is
     * still using them.
     */
    private final class CreateCharts extends BaseTask<Void, Void> {
        /**
         * These values are matched only by the switch in onProgressUpdate. call sets them one by
         * one before each publishProgress.
         */
        private final int STATE_START = 0;

        private final int STATE_SETUP_AVERAGE_POWER_IN_DAY_CHART = 1;

        private final int STATE_SETUP_AVERAGE_PRODUCTION_IN_DAY_CHART = 2;

        private final int STATE_SETUP_GAS_CONSUMPTION_IN_DAY_CHART = 3;

        private final int STATE_SETUP_WATER_CONSUMPTION_IN_DAY_CHART = 4;

        private final int STATE_SETUP_ELECTRICITY_CONSUMPTION_IN_WEEK_CHART = 5;

        private final int STATE_SETUP_ELECTRICITY_PRODUCTION_IN_WEEK_CHART = 6;

        private final int STATE_SETUP_AVERAGE_POWER_IN_WEEK_CHART = 7;

        private final int STATE_SETUP_GAS_CONSUMPTION_IN_WEEK_CHART = 8;

        private final int STATE_SETUP_WATER_CONSUMPTION_IN_WEEK_CHART = 9;

        private final int STATE_SETUP_ELECTRICITY_CONSUMPTION_IN_MONTH_CHART = 10;

        private final int STATE_SETUP_ELECTRICITY_PRODUCTION_IN_MONTH_CHART = 11;

        private final int STATE_SETUP_GAS_CONSUMPTION_IN_MONTH_CHART = 12;

        private final int STATE_SETUP_WATER_CONSUMPTION_IN_MONTH_CHART = 13;

        private final int STATE_SETUP_COMBINED_METER_WEEK_LINE_CHART = 14;

        private final int STATE_SETUP_DIFFERENCE_METER_LINE_CHART = 15;

        /**
         * Upper bound of every chart window, computed at the start of call.
         */
        private Calendar end;

        private LineData averagePowerInDayData;
        private LineData averageProductionInDayData;
        private LineData averagePowerInWeekData;

        private BarData electricityUsageInWeekData;
        private BarData electricityProductionInWeekData;

        private BarData gasConsumptionInDayData;
        private BarData waterConsumptionInDayData;

        private BarData gasConsumptionInWeekData;
        private BarData waterConsumptionInWeekData;
        
        private BarData electricityUsageInMonthData;
        private BarData electricityProductionInMonthData;
        
        private BarData gasConsumptionInMonthData;
        private BarData waterConsumptionInMonthData;

        /**
         * Volatile so the UI thread sees the step written just before publishProgress.
         */
        private volatile int state = STATE_START;

        // released by the UI thread once the chart of the current state is shown
        private Semaphore semaphore = new Semaphore(0);

        /**
         * Task-local series that the ChartFactory reads. Every report parsed during this run is
         * appended to them, so later charts see all earlier data, and onSuccess copies them to the
         * activity.
         */
        private EnergyDataSet electricityConsumptionLowTariffDataSet = new EnergyDataSet();
        private EnergyDataSet electricityConsumptionHighTariffDataSet = new EnergyDataSet();
        private EnergyDataSet electricityProductionLowTariffDataSet = new EnergyDataSet();
        private EnergyDataSet electricityProductionHighTariffDataSet = new EnergyDataSet();
        private EnergyDataSet gasConsumptionDataSet = new EnergyDataSet();
        private EnergyDataSet waterConsumptionDataSet = new EnergyDataSet();

        public CreateCharts(Activity activity) {
            super(activity);
        }

        /**
         * Returns 200 once all the steps have run. A failed HTTP status, a parse result of null or
         * an interruption throws instead, and charts for the steps not reached keep whatever they
         * held before.
         */
        @Override
        protected final Integer call() throws Exception {
            SmartHomeContext smartHomeContext = ApplicationContext.getInstance().getSmartHomeContext();
            Account account = smartHomeContext.account;
            Gateway gateway = smartHomeContext.gateway;
            final ChartFactory chartFactory = new ChartFactory(getContext(), electricityConsumptionLowTariffDataSet, electricityConsumptionHighTariffDataSet, electricityProductionLowTariffDataSet, electricityProductionHighTariffDataSet, gasConsumptionDataSet, waterConsumptionDataSet);

            // dayStart is 24 hours before end, and the day query starts 25 hours before. The extra
            // hour gives the first quarter-hour slot an earlier reading to take a difference from.
            end = TimeUtils.getCurrentUtcTime();
            TimeUtils.subtract(end, Calendar.SECOND, 60);
            TimeUtils.floor(end, Calendar.HOUR);
            Calendar dayStart = TimeUtils.copy(end);
            TimeUtils.subtract(dayStart, Calendar.HOUR, 24);
            Calendar dayQueryStart = TimeUtils.copy(end);
            TimeUtils.subtract(dayQueryStart, Calendar.HOUR, 25);
            Calendar weekBase = TimeUtils.copy(end);
            TimeUtils.subtract(weekBase, Calendar.DAY_OF_YEAR, 7);
            Calendar weekStart = TimeUtils.copy(weekBase);
            TimeUtils.subtract(weekStart, Calendar.HOUR, 1);
            Calendar weekEnd = TimeUtils.copy(weekBase);
            // weekEnd and monthEnd are moved to the device's time zone before ceil, so their
            // boundaries follow local time, while end and the day windows stay in UTC.
            weekEnd.setTimeZone(TimeZone.getDefault());
            TimeUtils.ceil(weekEnd);
            Calendar monthBase = TimeUtils.copy(end);
            TimeUtils.subtract(monthBase, Calendar.MONTH, 1);
            Calendar monthStart = TimeUtils.copy(monthBase);
            TimeUtils.subtract(monthStart, Calendar.DAY_OF_YEAR, 1);
            TimeUtils.floor(monthStart, Calendar.DAY_OF_YEAR);
            Calendar monthEnd = TimeUtils.copy(monthBase);
            monthEnd.setTimeZone(TimeZone.getDefault());
            TimeUtils.ceil(monthEnd);

            // Minute-precision report for the day window. A status that is not OK aborts the whole
            // run with the response code. The body is parsed with end as the latest time and the
            // precision from TimeUtils.toMillis(12, 1).
            HttpResponse minuteReportResponse = HttpFactory.getEnergyReports(account.email, gateway.getMacAddressString(), account.password, dayQueryStart.getTime(), end.getTime(), EnergyReport2.Precision.MINUTE).execute();
            if (!minuteReportResponse.isOk()) {
                throw new GeneralTaskException(minuteReportResponse.responseCode);
            }
            onEnergyReportReceived(minuteReportResponse.body, end, TimeUtils.toMillis(12, 1));

            // The consumption day chart is built here, not by the factory. Slots run 15 minutes
            // each from dayStart − 15 min up to end. The loop stops once start reaches end, giving
            // 97 entries labelled from dayStart to end.
            state = STATE_SETUP_AVERAGE_POWER_IN_DAY_CHART;
            List<String> xValues = new ArrayList<>();
            String description = chartFactory.context.getString(R.string.low_tariff);
            LineDataSet lowLineDataSet = ChartFactory.createLineDataSet(description, chartFactory.COLOR_ELECTRICITY_LOW);
            description = chartFactory.context.getString(R.string.high_tariff);
            LineDataSet highLineDataSet = ChartFactory.createLineDataSet(description, chartFactory.COLOR_ELECTRICITY_HIGH);
            Calendar start = TimeUtils.getCurrentUtcTime();
            start.setTime(dayStart.getTime());
            start.add(Calendar.MINUTE, -15);
            Calendar slotEnd = TimeUtils.getCurrentUtcTime();
            slotEnd.setTime(dayStart.getTime());
            do {
                float lowDifference = chartFactory.electricityConsumptionLowTariffDataSet.getDifference(start.getTimeInMillis(), slotEnd.getTimeInMillis());
                float highDifference = chartFactory.electricityConsumptionHighTariffDataSet.getDifference(start.getTimeInMillis(), slotEnd.getTimeInMillis());
                int xIndex = xValues.size();
                // scale the quarter-hour difference to an hourly rate
                lowLineDataSet.addEntry(new Entry(4F * lowDifference, xIndex));
                highLineDataSet.addEntry(new Entry(4F * highDifference, xIndex));
                String xValue = ChartFactory.DAY_FORMAT.format(slotEnd.getTime());
                xValues.add(xValue);
                start.setTime(slotEnd.getTime());
                slotEnd.add(Calendar.MINUTE, 15);
            } while (end.after(start));
            averagePowerInDayData = new LineData(xValues);
            averagePowerInDayData.addDataSet(lowLineDataSet);
            averagePowerInDayData.addDataSet(highLineDataSet);
            // publishProgress passes this step to onProgressUpdate on the UI thread. The acquire
            // below does not return until that call has finished and released the permit.
            publishProgress();
            // wait for gui to be ready before showing the next graph
            semaphore.acquire();
            state = STATE_SETUP_AVERAGE_PRODUCTION_IN_DAY_CHART;
            // The production day chart covers the same dayStart to end window, and ChartFactory
            // builds it from the production series.
            averageProductionInDayData = chartFactory.createAveragePowerProductionPer15MinutesLineChart(dayStart, end);
            publishProgress();
            semaphore.acquire();


            // Hour-precision report from an hour before weekBase up to end. It feeds both the
            // per-hour day bar charts and the week charts that follow.
            HttpResponse hourReportResponse = HttpFactory.getEnergyReports(account.email, gateway.getMacAddressString(), account.password, weekStart.getTime(), end.getTime(), EnergyReport2.Precision.HOUR).execute();
            if (!hourReportResponse.isOk()) {
                throw new GeneralTaskException(hourReportResponse.responseCode);
            }
            onEnergyReportReceived(hourReportResponse.body, end, TimeUtils.toMillis(10, 1));

            state = STATE_SETUP_GAS_CONSUMPTION_IN_DAY_CHART;
            gasConsumptionInDayData = chartFactory.createGasUsagePerHourBarChart(dayStart, end);
            publishProgress();
            semaphore.acquire();
            state = STATE_SETUP_WATER_CONSUMPTION_IN_DAY_CHART;
            waterConsumptionInDayData = chartFactory.createWaterUsagePerHourBarChart(dayStart, end);
            publishProgress();
            semaphore.acquire();

            state = STATE_SETUP_ELECTRICITY_CONSUMPTION_IN_WEEK_CHART;
            // The week charts run from weekEnd to end. The electricity calls take the value
            // formatter before the date format, and the gas and water calls below take them in the
            // opposite order.
            electricityUsageInWeekData = chartFactory.createElectricityUsagePerDayBarChart(weekEnd, end, ChartFactory.VALUE_FORMATTER_3_DECIMALS, ChartFactory.WEEKDAY_FORMAT, 10F);
            publishProgress();
            semaphore.acquire();
            state = STATE_SETUP_ELECTRICITY_PRODUCTION_IN_WEEK_CHART;
            electricityProductionInWeekData = chartFactory.createElectricityProductionPerDayBarChart(weekEnd, end, ChartFactory.VALUE_FORMATTER_3_DECIMALS, ChartFactory.WEEKDAY_FORMAT, 10F);
            publishProgress();
            semaphore.acquire();

            state = STATE_SETUP_GAS_CONSUMPTION_IN_WEEK_CHART;
            gasConsumptionInWeekData = chartFactory.createGasUsagePerDayBarChart(weekEnd, end, ChartFactory.WEEKDAY_FORMAT, ChartFactory.VALUE_FORMATTER_3_DECIMALS, 10F);
            publishProgress();
            semaphore.acquire();
            state = STATE_SETUP_WATER_CONSUMPTION_IN_WEEK_CHART;
            waterConsumptionInWeekData = chartFactory.createWaterUsagePerDayBarChart(weekEnd, end, ChartFactory.WEEKDAY_FORMAT, ChartFactory.VALUE_FORMATTER_3_DECIMALS, 10F);
            publishProgress();
            semaphore.acquire();

            // Day-precision report from monthEnd to weekEnd, the part of the month not covered by
            // the hourly data. It is parsed with weekEnd as the latest time.
            HttpResponse dailyReportResponse = HttpFactory.getEnergyReports(account.email, gateway.getMacAddressString(), account.password, monthEnd.getTime(), weekEnd.getTime(), EnergyReport2.Precision.DAY).execute();
            if (!dailyReportResponse.isOk()) {
                throw new GeneralTaskException(dailyReportResponse.responseCode);
            }
            onEnergyReportReceived(dailyReportResponse.body, weekEnd, TimeUtils.toMillis(10, 24));

            state = STATE_SETUP_ELECTRICITY_CONSUMPTION_IN_MONTH_CHART;
            // The month charts span monthEnd to end, so they use the daily data together with the
            // minute and hour data already in the series.
            electricityUsageInMonthData = chartFactory.createElectricityUsagePerDayBarChart(monthEnd, end);
            publishProgress();
            semaphore.acquire();
            state = STATE_SETUP_ELECTRICITY_PRODUCTION_IN_MONTH_CHART;
            electricityProductionInMonthData = chartFactory.createElectricityProductionPerDayBarChart(monthEnd, end);
            publishProgress();
            semaphore.acquire();

            state = STATE_SETUP_GAS_CONSUMPTION_IN_MONTH_CHART;
            gasConsumptionInMonthData = chartFactory.createGasUsagePerDayBarChart(monthEnd, end);
            publishProgress();
            semaphore.acquire();
            state = STATE_SETUP_WATER_CONSUMPTION_IN_MONTH_CHART;
            waterConsumptionInMonthData = chartFactory.createWaterUsagePerDayBarChart(monthEnd, end);
            publishProgress();
            semaphore.acquire();

            return 200;
        }

        private void onEnergyReportReceived(String json, Calendar latest, long precision) throws Exception {


            // A null body adds nothing and is not an error. The steps that follow still run and
            // can show the "not available" page when the series are empty.
            if (json == null) {
                return;
            }

            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(json);
            GsonBuilder builder = new GsonBuilder();
            // Uses a Gson instance with an EnergyReport adapter set up for this report's latest
            // time and precision, so every call parses with its own settings.
            Object object = builder.registerTypeAdapter(EnergyReport.class, new EnergyReport.Adapter(latest, precision)).create().fromJson(jsonElement, EnergyReport.class);
            // Primitives.wrap returns a non-primitive class unchanged, so this is a checked cast
            // to EnergyReport.
            EnergyReport result = Primitives.wrap(EnergyReport.class).cast(object);
            if (result != null) {
                electricityConsumptionLowTariffDataSet.addAll(result.electricityConsumptionLowTariffDataSet);
                electricityConsumptionHighTariffDataSet.addAll(result.electricityConsumptionHighTariffDataSet);
                electricityProductionLowTariffDataSet.addAll(result.electricityProductionLowTariffDataSet);
                electricityProductionHighTariffDataSet.addAll(result.electricityProductionHighTariffDataSet);
                gasConsumptionDataSet.addAll(result.gasConsumptionDataSet);
                waterConsumptionDataSet.addAll(result.waterConsumptionDataSet);
            } else {
                // A report that parses to null fails the run, and the charts after this point are
                // not built.
                throw new GeneralTaskException(64);
            }
        }

        /**
         * Runs only when call has completed. A failed or cancelled run leaves the activity's
         * series untouched.
         */
        @Override
        protected final void onSuccess() {
            super.onSuccess();
            EnergyHistoryActivity.this.electricityConsumptionLowTariffDataSet.addAll(this.electricityConsumptionLowTariffDataSet);
            EnergyHistoryActivity.this.electricityConsumptionHighTariffDataSet.addAll(this.electricityConsumptionHighTariffDataSet);
            EnergyHistoryActivity.this.electricityProductionLowTariffDataSet.addAll(this.electricityProductionLowTariffDataSet);
            EnergyHistoryActivity.this.electricityProductionHighTariffDataSet.addAll(this.electricityProductionHighTariffDataSet);
            EnergyHistoryActivity.this.gasConsumptionDataSet.addAll(this.gasConsumptionDataSet);
            EnergyHistoryActivity.this.waterConsumptionDataSet.addAll(this.waterConsumptionDataSet);
        }

        /**
         * Runs on the UI thread once per publishProgress and applies the step in state. The
         * release at the end is reached on every path, including when the activity is finishing,
         * so the worker thread is never left blocked.
         */
        @Override
        protected final void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            if (!EnergyHistoryActivity.this.isFinishing()) {
                switch (state) {
                    case STATE_SETUP_AVERAGE_POWER_IN_DAY_CHART:
                        // Electricity pages are replaced by a "data not available" text only when
                        // both tariff series are empty. The test covers every report received so
                        // far, not just this chart's window.
                        if (electricityConsumptionLowTariffDataSet.isEmpty() && electricityConsumptionHighTariffDataSet.isEmpty()) {
                            adapter.replace(averagePowerUsageInDayFragment, TextFragment.newInstance(getString(R.string.energy_history_data_not_available)));
                            adapter.notifyDataSetChanged();
                        } else {
                            averagePowerUsageInDayFragment.setXAxisText("");
                            averagePowerUsageInDayFragment.setYAxisText("W");
                            averagePowerUsageInDayFragment.setAxisMinValue(0F);
                            averagePowerUsageInDayFragment.setData(averagePowerInDayData);
                        }
                        break;
                    case STATE_SETUP_AVERAGE_PRODUCTION_IN_DAY_CHART:
                        if (electricityProductionLowTariffDataSet.isEmpty() && electricityProductionHighTariffDataSet.isEmpty()) {
                            adapter.replace(averagePowerProductionInDayFragment, TextFragment.newInstance(getString(R.string.energy_history_data_not_available)));
                            adapter.notifyDataSetChanged();
                        } else {
                            averagePowerProductionInDayFragment.setXAxisText("");
                            averagePowerProductionInDayFragment.setYAxisText("W");
                            averagePowerProductionInDayFragment.setAxisMinValue(0F);
                            averagePowerProductionInDayFragment.setData(averageProductionInDayData);
                        }
                        break;

                    case STATE_SETUP_GAS_CONSUMPTION_IN_DAY_CHART:
                        if (gasConsumptionDataSet.isEmpty()) {
                            adapter.replace(gasUsageInDayFragment, TextFragment.newInstance(getString(R.string.energy_history_data_not_available)));
                            adapter.notifyDataSetChanged();
                        } else {
                            gasUsageInDayFragment.setXAxisText("");
                            gasUsageInDayFragment.setYAxisText(getString(R.string.m3_android));
                            gasUsageInDayFragment.setAxisMinValue(0F);
                            // The day and month bar charts use the LinearFunc(2.5F, 3.5F) font
                            // setting limited to 6–30. The week charts use LinearFunc(2.5F, 7.5F)
                            // limited to 10–30.
                            gasUsageInDayFragment.setFontSizeController(new FontController(new LinearFunc(2.5F, 3.5F).setLimitY(6F, 30F)));
                            gasUsageInDayFragment.setDecimalController(new DecimalController(new LinearFunc(1F, 1F).setLimitY(0F, 3F)));
                            gasUsageInDayFragment.setData(gasConsumptionInDayData);
                        }
                        break;
                    case STATE_SETUP_WATER_CONSUMPTION_IN_DAY_CHART:
                        if (waterConsumptionDataSet.isEmpty()) {
                            adapter.replace(waterUsageInDayFragment, TextFragment.newInstance(getString(R.string.energy_history_data_not_available)));
                            adapter.notifyDataSetChanged();
                        } else {
                            waterUsageInDayFragment.setXAxisText("");
                            waterUsageInDayFragment.setYAxisText(getString(R.string.m3_android));
                            waterUsageInDayFragment.setAxisMinValue(0F);
                            waterUsageInDayFragment.setFontSizeController(new FontController(new LinearFunc(2.5F, 3.5F).setLimitY(6F, 30F)));
                            waterUsageInDayFragment.setDecimalController(new DecimalController(new LinearFunc(1F, 1F).setLimitY(0F, 3F)));
                            waterUsageInDayFragment.setData(waterConsumptionInDayData);
                        }
                        break;
                    case STATE_SETUP_ELECTRICITY_CONSUMPTION_IN_WEEK_CHART:
                        if (electricityConsumptionLowTariffDataSet.isEmpty() && electricityConsumptionHighTariffDataSet.isEmpty()) {
                            adapter.replace(electricityUsageInWeekFragment, TextFragment.newInstance(getString(R.string.energy_history_data_not_available)));
                            adapter.notifyDataSetChanged();
                        } else {
                            electricityUsageInWeekFragment.setXAxisText("");
                            electricityUsageInWeekFragment.setYAxisText("kWh");
                            electricityUsageInWeekFragment.setAxisMinValue(0F);
                            electricityUsageInWeekFragment.setFontSizeController(new FontController(new LinearFunc(2.5F, 7.5F).setLimitY(10F, 30F)));
                            electricityUsageInWeekFragment.setDecimalController(new DecimalController(new LinearFunc(0F, 3F)));
                            electricityUsageInWeekFragment.setData(electricityUsageInWeekData);
                        }
                        break;
                    case STATE_SETUP_ELECTRICITY_PRODUCTION_IN_WEEK_CHART:
                        if (electricityProductionLowTariffDataSet.isEmpty() && electricityProductionHighTariffDataSet.isEmpty()) {
                            adapter.replace(electricityProductionInWeekFragment, TextFragment.newInstance(getString(R.string.energy_history_data_not_available)));
                            adapter.notifyDataSetChanged();
                        } else {
                            electricityProductionInWeekFragment.setXAxisText("");
                            electricityProductionInWeekFragment.setYAxisText("kWh");
                            electricityProductionInWeekFragment.setAxisMinValue(0F);
                            electricityProductionInWeekFragment.setFontSizeController(new FontController(new LinearFunc(2.5F, 7.5F).setLimitY(10F, 30F)));
                            electricityProductionInWeekFragment.setDecimalController(new DecimalController(new LinearFunc(0F, 3F)));
                            electricityProductionInWeekFragment.setData(electricityProductionInWeekData);
                        }
                        break;
                    case STATE_SETUP_AVERAGE_POWER_IN_WEEK_CHART:
                        if (electricityConsumptionLowTariffDataSet.isEmpty() && electricityConsumptionHighTariffDataSet.isEmpty()) {
                            adapter.replace(averagePowerUsageInWeekFragment, TextFragment.newInstance(getString(R.string.energy_history_data_not_available)));
                            adapter.notifyDataSetChanged();
                        } else {
                            averagePowerUsageInWeekFragment.setXAxisText("");
                            averagePowerUsageInWeekFragment.setYAxisText("W");
                            averagePowerUsageInWeekFragment.setAxisMinValue(0F);
                            averagePowerUsageInWeekFragment.setData(averagePowerInWeekData);
                        }
                        break;
                    case STATE_SETUP_GAS_CONSUMPTION_IN_WEEK_CHART:
                        if (gasConsumptionDataSet.isEmpty()) {
                            adapter.replace(gasUsageInWeekFragment, TextFragment.newInstance(getString(R.string.energy_history_data_not_available)));
                            adapter.notifyDataSetChanged();
                        } else {
                            gasUsageInWeekFragment.setXAxisText("");
                            gasUsageInWeekFragment.setYAxisText(getString(R.string.m3_android));
                            gasUsageInWeekFragment.setAxisMinValue(0F);
                            gasUsageInWeekFragment.setFontSizeController(new FontController(new LinearFunc(2.5F, 7.5F).setLimitY(10F, 30F)));
                            gasUsageInWeekFragment.setDecimalController(new DecimalController(new LinearFunc(0F, 3F)));
                            gasUsageInWeekFragment.setData(gasConsumptionInWeekData);
                        }
                        break;
                    case STATE_SETUP_WATER_CONSUMPTION_IN_WEEK_CHART:
                        if (waterConsumptionDataSet.isEmpty()) {
                            adapter.replace(waterUsageInWeekFragment, TextFragment.newInstance(getString(R.string.energy_history_data_not_available)));
                            adapter.notifyDataSetChanged();
                        } else {
                            waterUsageInWeekFragment.setXAxisText("");
                            waterUsageInWeekFragment.setYAxisText(getString(R.string.m3_android));
                            waterUsageInWeekFragment.setAxisMinValue(0F);
                            waterUsageInWeekFragment.setFontSizeController(new FontController(new LinearFunc(2.5F, 7.5F).setLimitY(10F, 30F)));
                            waterUsageInWeekFragment.setDecimalController(new DecimalController(new LinearFunc(0F, 3F)));
                            waterUsageInWeekFragment.setData(waterConsumptionInWeekData);
                        }
                        break;
                    case STATE_SETUP_ELECTRICITY_CONSUMPTION_IN_MONTH_CHART:
                        if (electricityConsumptionLowTariffDataSet.isEmpty() && electricityConsumptionHighTariffDataSet.isEmpty()) {
                            adapter.replace(electricityUsageInMonthFragment, TextFragment.newInstance(getString(R.string.energy_history_data_not_available)));
                            adapter.notifyDataSetChanged();
                        } else {
                            electricityUsageInMonthFragment.setXAxisText("");
                            electricityUsageInMonthFragment.setYAxisText("kWh");
                            electricityUsageInMonthFragment.setAxisMinValue(0F);
                            electricityUsageInMonthFragment.setFontSizeController(new FontController(new LinearFunc(2.5F, 3.5F).setLimitY(6F, 30F)));
                            electricityUsageInMonthFragment.setDecimalController(new DecimalController(new LinearFunc(0.5F, 1F).setLimitY(0F, 3F)));
                            electricityUsageInMonthFragment.setData(electricityUsageInMonthData);
                        }
                        break;
                    case STATE_SETUP_ELECTRICITY_PRODUCTION_IN_MONTH_CHART:
                        if (electricityProductionLowTariffDataSet.isEmpty() && electricityProductionHighTariffDataSet.isEmpty()) {
                            adapter.replace(electricityProductionInMonthFragment, TextFragment.newInstance(getString(R.string.energy_history_data_not_available)));
                            adapter.notifyDataSetChanged();
                        } else {
                            electricityProductionInMonthFragment.setXAxisText("");
                            electricityProductionInMonthFragment.setYAxisText("kWh");
                            electricityProductionInMonthFragment.setAxisMinValue(0F);
                            electricityProductionInMonthFragment.setFontSizeController(new FontController(new LinearFunc(2.5F, 3.5F).setLimitY(6F, 30F)));
                            electricityProductionInMonthFragment.setDecimalController(new DecimalController(new LinearFunc(0.5F, 1F).setLimitY(0F, 3F)));
                            electricityProductionInMonthFragment.setData(electricityProductionInMonthData);
                        }
                        break;
                    case STATE_SETUP_GAS_CONSUMPTION_IN_MONTH_CHART:
                        if (gasConsumptionDataSet.isEmpty()) {
                            adapter.replace(gasUsageInMonthFragment, TextFragment.newInstance(getString(R.string.energy_history_data_not_available)));
                            adapter.notifyDataSetChanged();
                        } else {
                            gasUsageInMonthFragment.setXAxisText("");
                            gasUsageInMonthFragment.setYAxisText(getString(R.string.m3_android));
                            gasUsageInMonthFragment.setAxisMinValue(0F);
                            gasUsageInMonthFragment.setFontSizeController(new FontController(new LinearFunc(2.5F, 3.5F).setLimitY(6F, 30F)));
                            gasUsageInMonthFragment.setDecimalController(new DecimalController(new LinearFunc(0.5F, 1F).setLimitY(0F, 4F)));
                            gasUsageInMonthFragment.setData(gasConsumptionInMonthData);
                        }
                        break;
                    case STATE_SETUP_WATER_CONSUMPTION_IN_MONTH_CHART:
                        if (waterConsumptionDataSet.isEmpty()) {
                            adapter.replace(waterUsageInMonthFragment, TextFragment.newInstance(getString(R.string.energy_history_data_not_available)));
                            adapter.notifyDataSetChanged();
                        } else {
                            waterUsageInMonthFragment.setXAxisText("");
                            waterUsageInMonthFragment.setYAxisText(getString(R.string.m3_android));
                            waterUsageInMonthFragment.setAxisMinValue(0F);
                            waterUsageInMonthFragment.setFontSizeController(new FontController(new LinearFunc(2.5F, 3.5F).setLimitY(6F, 30F)));
                            waterUsageInMonthFragment.setDecimalController(new DecimalController(new LinearFunc(0.5F, 1F).setLimitY(0F, 4F)));
                            waterUsageInMonthFragment.setData(waterConsumptionInMonthData);
                        }
                        break;
                    default:
                        break;
                }
            }
            // Hands the permit back to the worker blocked in semaphore.acquire, so it can go on to
            // the next chart.
            semaphore.release();
        }

    }

}
