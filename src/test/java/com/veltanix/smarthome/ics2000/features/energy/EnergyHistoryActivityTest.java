package com.veltanix.smarthome.ics2000.features.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.calex.smarthome.R;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.Screens;

import hosts.EnergyHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The history charts, opened from the energy tab, computed from the stand-in meter's readings. */
@RunWith(RobolectricTestRunner.class)
public class EnergyHistoryActivityTest {

    private static final long QUARTER = 15 * 60_000L, DAY = 24 * 3_600_000L;

    @Rule
    public Hosts hosts = Hosts.seeded();
    @Rule
    public Screens screens = new Screens();

    private EnergyHost energy;

    /** The data of the chart on the history pager's page. */
    static ChartData<?> chart(EnergyHistoryActivity activity, int page) {
        Fragment fragment = ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).getItem(page);
        return fragment.getView() == null ? null : ((Chart<?>) fragment.getView().findViewById(R.id.chart)).getData();
    }

    /** What the register of the state gained from one time to the other, the readings ending at end. */
    private double gained(long from, long to, int state, long end) {
        return Math.round(energy.at(Math.min(to, end), state)) - Math.round(energy.at(Math.min(from, end), state));
    }

    private long date(int request, int field) throws Exception {
        return EnergyHost.dateFormat().parse(energy.requests.get(request)[field]).getTime();
    }

    @Test
    public void theHistoryShowsDayWeekAndMonthChartsOfTheMetersReadings() throws Exception {
        energy = EnergyHost.install(hosts.fixture);
        hosts.login();
        EnergyActivity tab = screens.open(EnergyActivity.class, null).get();
        Hosts.waitFor(() -> tab.findViewById(R.id.history_button) != null);
        tab.findViewById(R.id.history_button).performClick();
        Intent intent = shadowOf(tab).getNextStartedActivity();
        EnergyHistoryActivity activity = screens.open(EnergyHistoryActivity.class, intent).get();
        Hosts.waitFor(() -> chart(activity, 11) != null);

        assertEquals("minute hour day", energy.requests.get(0)[2] + " " + energy.requests.get(1)[2] + " " + energy.requests.get(2)[2]);
        long end = date(0, 1), weekEnd = date(2, 1), monthEnd = date(2, 0);

        // Day: the average power of each quarter hour of the last 24 hours, in W, per tariff.
        LineData day = (LineData) chart(activity, 0);
        assertEquals(97, day.getXVals().size());
        for (int i = 0; i < 97; i++) {
            long slotEnd = end - DAY + i * QUARTER;
            for (int tariff = 0; tariff < 2; tariff++) {
                assertEquals(4 * gained(slotEnd - QUARTER, slotEnd, tariff, end),
                        day.getDataSets().get(tariff).getEntryForIndex(i).getValue(), 0.5);
            }
        }
        // Week and month: kWh used per day, low and high tariff stacked (a day starting off the
        // hour is read between hourly readings, within a few Wh).
        checkDays((BarData) chart(activity, 1), weekEnd, end);
        checkDays((BarData) chart(activity, 2), monthEnd, end);

        // The period buttons and the energy tabs choose the page.
        ViewPager pager = activity.findViewById(R.id.pager);
        activity.findViewById(R.id.time_span_month).performClick();
        assertEquals(2, pager.getCurrentItem());
        ((TabLayout) activity.findViewById(R.id.energy_type_radio_group)).getTabAt(2).select();
        assertEquals(8, pager.getCurrentItem());
    }

    private void checkDays(BarData days, long from, long end) {
        int count = days.getDataSets().get(0).getEntryCount();
        assertEquals((end - from) / DAY + 1, count);
        float total = 0;
        for (int d = 0; d < count; d++) {
            float[] bar = ((BarEntry) days.getDataSets().get(0).getEntryForIndex(d)).getValues();
            long start = from + d * DAY;
            assertEquals(gained(start, start + DAY, 0, end) / 1000, bar[0], 0.01);
            assertEquals(gained(start, start + DAY, 1, end) / 1000, bar[1], 0.01);
            total += bar[0] + bar[1];
        }
        assertTrue(total > count);
    }
}
