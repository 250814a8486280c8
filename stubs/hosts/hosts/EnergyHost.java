// Stand-in behaviour for the gateway's P1 energy module (entity 0x06000001, device type 238) and
// the cloud's p1.php reports. The module is a smart meter's reader: its states 0-7 are the
// meter registers electricity consumed low/high tariff and produced low/high tariff (Wh), power
// consumed and produced now (W), gas and water (dm³). The stand-in runs the meter over the last 35
// days from a household's daily pattern (use mornings and evenings, solar production by day, low
// tariff at night and at weekends, gas for heating, water at wash times), keeping a reading every
// quarter hour; a telegram the module sends later (setStates) is a reading too. p1.php
// aggregated_reports answers with the cumulative registers at each precision step from
// start_date to end_date, interpolated between the readings held, in the JSON shape
// EnergyReport reads. The gateway's user settings report the meter connected.
package hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public final class EnergyHost {

    /** The energy module's fixed entity id. */
    public static final long MODULE = SettingsHost.ENERGY_MODULE;
    static final long MINUTE = 60_000L, QUARTER = 15 * MINUTE, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    /** The report's series: their names and the module states they come from. */
    private static final String[] SERIES = {"electricity_consumed_low_tariff", "electricity_consumed_high_tariff",
            "electricity_produced_low_tariff", "electricity_produced_high_tariff", "gas", "water"};
    private static final int[] STATES = {0, 1, 2, 3, 6, 7};

    private final GatewayStandIn gateway;
    /** The module's readings: time (ms) → its eight states. */
    public final TreeMap<Long, long[]> readings = new TreeMap<>();
    /** The reports asked for: start_date, end_date, precision. */
    public final List<String[]> requests = new ArrayList<>();

    private EnergyHost(GatewayStandIn gateway) {
        this.gateway = gateway;
    }

    /** Pairs the module with the fixture's gateway, runs its meter up to now and serves p1.php. */
    public static EnergyHost install(Fixture f) {
        EnergyHost host = new EnergyHost(f.gateway);
        f.gateway.userSettings.addProperty("energy_measuring", 1); // ENABLED
        host.run(System.currentTimeMillis());
        f.cloud.route("/ics2000_api/p1.php", (exchange, p) -> {
            if (f.cloud.gatewayFor(p) != f.gateway) {
                CloudStandIn.reply(exchange, 401, "[]");
            } else if (!"aggregated_reports".equals(p.get("action"))) {
                CloudStandIn.reply(exchange, 404, "[\"Unknown action\"]");
            } else {
                Object[] answer = host.report(p.get("start_date"), p.get("end_date"), p.get("precision"));
                CloudStandIn.reply(exchange, (Integer) answer[0], (String) answer[1]);
            }
        });
        return host;
    }

    /**
     * Runs the meter minute by minute over the 35 days before now; the last reading is the module's
     * states 0-7 (its further functions up to 16 stay 0: DSMR version auto).
     */
    private void run(long now) {
        double[] meter = {150_000, 220_000, 40_000, 60_000, 0, 0, 300_000, 90_000};
        long t = now - 35 * DAY;
        t -= t % QUARTER;
        for (; t < now; t += MINUTE) {
            flow(t, meter);
            if (t % QUARTER == 0) readings.put(t, rounded(meter));
        }
        long[] last = rounded(meter);
        readings.put(now, last);
        Long[] states = new Long[17];
        Arrays.fill(states, 0L);
        for (int i = 0; i < last.length; i++) states[i] = last[i];
        SettingsHost.energyModule(gateway, states);
    }

    /** One minute of the household from t: sets the power states and adds to the registers. */
    static void flow(long t, double[] meter) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(t);
        double hour = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0;
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        double use = 250 + (hour >= 7 && hour < 9 ? 900 : 0) + (hour >= 17 && hour < 23 ? 1200 : 0);
        double sun = hour > 6 && hour < 18 ? 1800 * Math.sin(Math.PI * (hour - 6) / 12) : 0;
        boolean low = hour < 7 || hour >= 23 || weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
        double net = use - sun;
        meter[4] = Math.max(net, 0);
        meter[5] = Math.max(-net, 0);
        meter[net > 0 ? (low ? 0 : 1) : (low ? 2 : 3)] += Math.abs(net) / 60;
        meter[6] += (hour >= 6 && hour < 9) || (hour >= 18 && hour < 22) ? 20 : 2;
        meter[7] += (hour >= 7 && hour < 8) || (hour >= 19 && hour < 20) ? 8 : 0;
    }

    private static long[] rounded(double[] meter) {
        long[] values = new long[meter.length];
        for (int i = 0; i < meter.length; i++) values[i] = Math.round(meter[i]);
        return values;
    }

    /** p1.php aggregated_reports: the registers at each step of the precision from start to end. */
    synchronized Object[] report(String startDate, String endDate, String precision) {
        requests.add(new String[]{startDate, endDate, precision});
        long step = "minute".equals(precision) ? MINUTE : "hour".equals(precision) ? HOUR : "day".equals(precision) ? DAY : 0;
        long start, end;
        try {
            start = dateFormat().parse(startDate).getTime();
            end = dateFormat().parse(endDate).getTime();
        } catch (ParseException | NullPointerException e) {
            return new Object[]{400, "[\"Invalid date\"]"};
        }
        if (step == 0 || end < start) return new Object[]{400, "[\"Invalid parameters\"]"};
        GatewayStandIn.Entity module = gateway.entities.get(MODULE);
        long now = System.currentTimeMillis();
        if (module.states.size() >= 8 && now > readings.lastKey()) {
            long[] telegram = new long[8];
            for (int i = 0; i < 8; i++) telegram[i] = module.states.get(i);
            readings.put(now, telegram);
        }
        int count = (int) ((end - start) / step) + 1;
        JsonObject json = new JsonObject();
        for (int s = 0; s < SERIES.length; s++) {
            JsonArray values = new JsonArray();
            for (int i = count - 1; i >= 0; i--) values.add(Math.round(at(end - i * step, STATES[s])));
            json.add(SERIES[s], values);
        }
        return new Object[]{200, json.toString()};
    }

    /** The register's value at time t, interpolated between the readings around it. */
    public double at(long t, int state) {
        Map.Entry<Long, long[]> before = readings.floorEntry(t), after = readings.ceilingEntry(t);
        if (before == null) return after.getValue()[state];
        if (after == null || after.getKey().equals(before.getKey())) return before.getValue()[state];
        double f = (t - before.getKey()) / (double) (after.getKey() - before.getKey());
        return before.getValue()[state] + f * (after.getValue()[state] - before.getValue()[state]);
    }

    /** The format of start_date and end_date: UTC. */
    public static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
