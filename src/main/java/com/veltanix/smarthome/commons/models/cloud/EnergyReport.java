package com.veltanix.smarthome.commons.models.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.veltanix.smarthome.commons.models.energy.EnergyDataSet;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Meter readings of the P1 energy module over a period: the answer to p1.php
 * action=aggregated_reports, e.g.
 * <pre>
 * { "electricity_consumed_low_tariff": [1000, 1004, ...], "electricity_consumed_high_tariff": [...],
 *   "electricity_produced_low_tariff": [...], "electricity_produced_high_tariff": [...],
 *   "gas": [...], "water": [...] }
 * </pre>
 * Each array holds the cumulative meter reading, in the module's units (Wh, dm³), at each step of
 * the requested precision from start_date to end_date, oldest first; the last reading belongs to
 * end_date. A missing array is an empty series.
 */
public final class EnergyReport {

    /**
     * Format of the start_date and end_date parameters, in UTC.
     */
    public static final DateFormat DATE_FORMAT = createDateFormat();

    public EnergyDataSet electricityConsumptionLowTariffDataSet = new EnergyDataSet();
    public EnergyDataSet electricityConsumptionHighTariffDataSet = new EnergyDataSet();
    public EnergyDataSet electricityProductionLowTariffDataSet = new EnergyDataSet();
    public EnergyDataSet electricityProductionHighTariffDataSet = new EnergyDataSet();
    public EnergyDataSet gasConsumptionDataSet = new EnergyDataSet();
    public EnergyDataSet waterConsumptionDataSet = new EnergyDataSet();

    private static DateFormat createDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Reads a report whose last reading is at {@code latest} and whose readings lie
     * {@code precision} milliseconds apart. Readings keep the module's units (Wh, dm³): the history
     * charts divide differences by 1000 for kWh and m³ and scale quarter-hour differences to W.
     */
    public static final class Adapter implements JsonDeserializer<EnergyReport> {

        private final long latest;
        private final long precision;

        public Adapter(Calendar latest, long precision) {
            this.latest = latest.getTimeInMillis();
            this.precision = precision;
        }

        @Override
        public final EnergyReport deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (!(json instanceof JsonObject)) {
                return null;
            }
            JsonObject object = json.getAsJsonObject();

            EnergyReport report = new EnergyReport();
            read(object, "electricity_consumed_low_tariff", report.electricityConsumptionLowTariffDataSet);
            read(object, "electricity_consumed_high_tariff", report.electricityConsumptionHighTariffDataSet);
            read(object, "electricity_produced_low_tariff", report.electricityProductionLowTariffDataSet);
            read(object, "electricity_produced_high_tariff", report.electricityProductionHighTariffDataSet);
            read(object, "gas", report.gasConsumptionDataSet);
            read(object, "water", report.waterConsumptionDataSet);
            return report;
        }

        private void read(JsonObject object, String name, EnergyDataSet dataSet) {
            JsonElement element = object.get(name);
            if (element instanceof JsonArray) {
                JsonArray readings = element.getAsJsonArray();
                int last = readings.size() - 1;
                for (int i = 0; i <= last; i++) {
                    dataSet.add(latest - (last - i) * precision, readings.get(i).getAsFloat());
                }
            }
        }
    }
}
