package com.veltanix.smarthome.commons.models.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/** The p1.php report read into the history screen's data sets. */
public class EnergyReportTest {

    private static final long HOUR = 3_600_000L;

    @Test
    public void aReportsReadingsLieOnePrecisionApartEndingAtTheLatestTime() throws Exception {
        Calendar latest = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        latest.setTime(EnergyReport.DATE_FORMAT.parse("2026-03-02 12:00:00"));
        long end = latest.getTimeInMillis();
        Gson gson = new GsonBuilder().registerTypeAdapter(EnergyReport.class, new EnergyReport.Adapter(latest, HOUR)).create();

        EnergyReport report = gson.fromJson("{\"electricity_consumed_high_tariff\":[1000,1400,2000],\"gas\":[50,50]}", EnergyReport.class);
        // Readings at 10:00, 11:00 and 12:00, in Wh; between two readings the value is interpolated.
        assertEquals(1000, report.electricityConsumptionHighTariffDataSet.getDifference(end - 2 * HOUR, end), 0);
        assertEquals(300, report.electricityConsumptionHighTariffDataSet.getDifference(end - HOUR / 2, end), 0);
        assertEquals(200, report.electricityConsumptionHighTariffDataSet.getDifference(end - 2 * HOUR, end - 3 * HOUR / 2), 0);
        // Outside the readings the nearest one counts; an end before the start gives nothing.
        assertEquals(1000, report.electricityConsumptionHighTariffDataSet.getDifference(end - 5 * HOUR, end + HOUR), 0);
        assertEquals(0, report.electricityConsumptionHighTariffDataSet.getDifference(end, end - HOUR), 0);
        assertEquals(0, report.gasConsumptionDataSet.getDifference(end - HOUR, end), 0);
        // A missing series is empty; an answer that is not an object is no report.
        assertTrue(report.waterConsumptionDataSet.isEmpty());
        assertNull(gson.fromJson("[\"Invalid parameters\"]", EnergyReport.class));
    }
}
