/*
 * Builds MPAndroidChart line and bar data from the six EnergyDataSet series passed to the
 * constructor, which also resolves the four series colors from the context. Each public builder
 * walks a time range in fixed steps of 15 minutes, one hour or one day. For each step it asks the
 * matching series for the difference between the step's start and end instants, scales that value,
 * and appends one entry and one x-axis label. The static formatters and date patterns are shared
 * by all instances, and createValueFormatter is also called by DecimalController whenever the zoom
 * changes.
 */
package com.veltanix.smarthome.ics2000.features.energy;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;

import com.calex.smarthome.R;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.veltanix.smarthome.commons.models.energy.EnergyDataSet;
import com.veltanix.smarthome.commons.utils.Strings;
import com.veltanix.smarthome.commons.utils.TimeUtils;
import com.veltanix.smarthome.commons.utils.color.Rgb;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class ChartFactory {

    /**
     * Label patterns are built once with the default locale when the class loads, so a later
     * locale change does not affect them.
     */
    public static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("H:mm", Locale.getDefault());
    public static final SimpleDateFormat WEEK_FORMAT = new SimpleDateFormat("MMM dd, H:mm", Locale.getDefault());
    public static final SimpleDateFormat WEEKDAY_FORMAT = new SimpleDateFormat("EEE", Locale.getDefault());
    public static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MMM dd", Locale.getDefault());
    public static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    public static final SimpleDateFormat FULL_FORMAT = new SimpleDateFormat("EEE yyyy.MM.dd 'at' HH:mm:ss.SSS z", Locale.getDefault());
    /**
     * Fixed-precision formatters: 3.14159 prints as 3.142, 3.14 and 3.1 respectively, and exactly
     * zero prints nothing.
     */
    public static final ValueFormatter VALUE_FORMATTER_3_DECIMALS = createValueFormatter(3);
    public static final ValueFormatter VALUE_FORMATTER_2_DECIMALS = createValueFormatter(2);
    public static final ValueFormatter VALUE_FORMATTER_1_DECIMAL = createValueFormatter(1);

    /**
     * Resolved once in the constructor. High tariff and gas share one color resource, and low
     * tariff and water share the other, so changing either resource recolors two series.
     */
    public final int COLOR_ELECTRICITY_LOW, COLOR_ELECTRICITY_HIGH, COLOR_WATER, COLOR_GAS;

    Context context;
    EnergyDataSet electricityConsumptionLowTariffDataSet, electricityConsumptionHighTariffDataSet;
    private EnergyDataSet electricityProductionLowTariffDataSet, electricityProductionHighTariffDataSet, gasConsumptionDataSet, waterConsumptionDataSet;

    /**
     * The pattern keeps up to numberOfDecimals fraction digits and drops trailing zeros: with 2
     * the pattern is 0.##, so 2.5 prints as 2.5 and 2.456 as 2.46.
     */
    public static ValueFormatter createValueFormatter(int numberOfDecimals) {
        return new ValueFormatter() {
            DecimalFormat decimal = new DecimalFormat("0." + Strings.repeat("#", numberOfDecimals));

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Only an exact zero gets an empty label, so empty bars and stack segments show no
                // text, while 0.0001 with two decimals still prints as 0.
                if(value == 0)
                    return "";

                return decimal.format(value);
            }
        };
    }

    /**
     * Series are stored as given without checks; a builder that reads a null series fails with a
     * NullPointerException when it calls getDifference.
     */
    public ChartFactory(Context context, EnergyDataSet electricityConsumptionLowTariffDataSet, EnergyDataSet electricityConsumptionHighTariffDataSet, EnergyDataSet electricityProductionLowTariffDataSet, EnergyDataSet electricityProductionHighTariffDataSet, EnergyDataSet gasConsumptionDataSet, EnergyDataSet waterConsumptionDataSet) {
        this.context = context;
        this.electricityConsumptionLowTariffDataSet = electricityConsumptionLowTariffDataSet;
        this.electricityConsumptionHighTariffDataSet = electricityConsumptionHighTariffDataSet;
        this.electricityProductionLowTariffDataSet = electricityProductionLowTariffDataSet;
        this.electricityProductionHighTariffDataSet = electricityProductionHighTariffDataSet;
        this.gasConsumptionDataSet = gasConsumptionDataSet;
        this.waterConsumptionDataSet = waterConsumptionDataSet;
        COLOR_ELECTRICITY_HIGH = ContextCompat.getColor(context, R.color.Crusta);
        COLOR_ELECTRICITY_LOW = ContextCompat.getColor(context, R.color.GreenEasternBlue);
        COLOR_GAS = ContextCompat.getColor(context, R.color.Crusta);
        COLOR_WATER = ContextCompat.getColor(context, R.color.GreenEasternBlue);
    }

    /**
     * Returns an empty line series that callers fill afterwards. The fill is opaque at alpha 255,
     * value labels and highlighting are off, and segments are straight rather than cubic.
     */
    static LineDataSet createLineDataSet(String label, @ColorInt int color) {
        LineDataSet lineDataSet = new LineDataSet(new ArrayList<Entry>(), label);

        lineDataSet.setLineWidth(1.75f);
        lineDataSet.setColor(color);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillColor(color);
        lineDataSet.setFillAlpha(255);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setCircleRadius(0.875f);
        // The circle color is the line color darkened to 80 percent on every channel, alpha
        // included: a channel of 200 becomes 160, and the min with 255 keeps each result in byte
        // range.
        Rgb rgb = new Rgb(color);
        int alpha = (int) Math.min(rgb.a * 0.8f, 255f);
        int red = (int) Math.min(rgb.r * 0.8f, 255f);
        int green = (int) Math.min(rgb.g * 0.8f, 255f);
        int blue = (int) Math.min(rgb.b * 0.8f, 255f);
        lineDataSet.setCircleColor(new Rgb(alpha, red, green, blue).toArgb());
        lineDataSet.setCircleColorHole(Color.WHITE);
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setHighLightColor(Color.RED);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCubic(false);
        return lineDataSet;
    }

    /**
     * Single-color bar series with value labels and highlighting off; every caller in this class
     * switches value labels back on.
     */
    private static BarDataSet createBarDataSet(List<BarEntry> values, String label, @ColorInt int color) {
        BarDataSet dataSet = new BarDataSet(values, label);
        dataSet.setColor(color);
        dataSet.setHighlightEnabled(false);
        dataSet.setHighLightColor(Color.RED);
        dataSet.setDrawValues(false);
        return dataSet;
    }

    /**
     * Stacked variant with an empty label. Each BarEntry's value array must follow the order of
     * stackLabel and stackColor, because index i of the array is drawn with stackColor[i] and
     * named stackLabel[i].
     */
    private static BarDataSet createBarDataSet(List<BarEntry> values, String[] stackLabel, @ColorInt int[] stackColor) {
        BarDataSet dataSet = new BarDataSet(values, "");
        dataSet.setColors(stackColor);
        dataSet.setStackLabels(stackLabel);
        dataSet.setHighlightEnabled(false);
        dataSet.setHighLightColor(Color.RED);
        dataSet.setDrawValues(false);
        return dataSet;
    }

    /**
     * Plots production per quarter hour for both tariffs as a per-hour rate, with both series
     * sharing one x index per step. The first step runs from 15 minutes before from up to from,
     * and each point is labeled with its step's end. With from 12:00 and to 13:00 the loop yields
     * five points labeled 12:00, 12:15, 12:30, 12:45 and 13:00, and it stops once the step start
     * reaches to.
     */
    public LineData createAveragePowerProductionPer15MinutesLineChart(Calendar from, Calendar to) {
        List<String> xValues = new ArrayList<>();
        LineDataSet lowTariffDataSet = createLineDataSet(context.getString(R.string.low_tariff), COLOR_ELECTRICITY_LOW);
        LineDataSet highTariffDataSet = createLineDataSet(context.getString(R.string.high_tariff), COLOR_ELECTRICITY_HIGH);

        Calendar fromCal = TimeUtils.getCurrentUtcTime();
        fromCal.setTime(from.getTime());
        fromCal.add(Calendar.MINUTE, -15);
        Calendar toCal = TimeUtils.getCurrentUtcTime();
        toCal.setTime(from.getTime());
        do {
            float valueLowTariff = electricityProductionLowTariffDataSet.getDifference(fromCal.getTimeInMillis(), toCal.getTimeInMillis());
            float valueHighTariff = electricityProductionHighTariffDataSet.getDifference(fromCal.getTimeInMillis(), toCal.getTimeInMillis());
            int xIndex = xValues.size();
            // Multiplying by 4 turns the difference over 15 minutes into a rate per hour, so 0.5
            // in a quarter hour becomes 2.
            lowTariffDataSet.addEntry(new Entry(valueLowTariff * 4f, xIndex));
            highTariffDataSet.addEntry(new Entry(valueHighTariff * 4f, xIndex));
            xValues.add(DAY_FORMAT.format(toCal.getTime()));
            // Each step starts at the previous step's end, so the intervals touch without gaps or
            // overlap.
            fromCal.setTime(toCal.getTime());
            toCal.add(Calendar.MINUTE, 15);
        } while(to.after(fromCal));

        // Low tariff is added first, which makes it data set index 0 and high tariff index 1.
        LineData lineData = new LineData(xValues);
        lineData.addDataSet(lowTariffDataSet);
        lineData.addDataSet(highTariffDataSet);
        return lineData;
    }

    /**
     * Defaults are one decimal, month-day labels and a value text size of 6.
     */
    public BarData createElectricityUsagePerDayBarChart(Calendar from, Calendar to) {
        return createElectricityUsagePerDayBarChart(from, to, VALUE_FORMATTER_1_DECIMAL, MONTH_FORMAT, 6f);
    }

    /**
     * Builds one stacked bar per day with low tariff at index 0 and high tariff at index 1, each
     * difference divided by 1000 so that 2500 becomes 2.5. The do-while always emits at least one
     * bar, and the end is inclusive: from midnight of day 0 to midnight of day 2 gives three bars,
     * for days 0, 1 and 2, because the loop stops only after fromCal moves past to.
     */
    public BarData createElectricityUsagePerDayBarChart(Calendar from, Calendar to, ValueFormatter valueFormatter, DateFormat daysFormat, float valueTextSize) {
        List<String> xValues = new ArrayList<>();
        List<BarEntry> values = new ArrayList<>();

        Calendar fromCal = TimeUtils.getCurrentUtcTime();
        fromCal.setTime(from.getTime());
        // labelTime stays three hours after the current day's start, so each label formats an
        // instant inside the day rather than its boundary.
        Calendar labelTime = TimeUtils.copy(fromCal);
        labelTime.add(Calendar.HOUR, 3);
        Calendar toCal = TimeUtils.getCurrentUtcTime();
        toCal.setTime(from.getTime());
        toCal.add(Calendar.DAY_OF_YEAR, 1);
        do {
            float lowTariffValue = electricityConsumptionLowTariffDataSet.getDifference(fromCal.getTimeInMillis(), toCal.getTimeInMillis());
            float highTariffValue = electricityConsumptionHighTariffDataSet.getDifference(fromCal.getTimeInMillis(), toCal.getTimeInMillis());
            int xIndex = values.size();
            // This value order must match the stack labels and colors built below.
            values.add(new BarEntry(new float[] { lowTariffValue / 1000f, highTariffValue / 1000f }, xIndex));
            xValues.add(daysFormat.format(labelTime.getTime()));
            fromCal.setTime(toCal.getTime());
            labelTime.setTime(fromCal.getTime());
            labelTime.add(Calendar.HOUR, 3);
            toCal.add(Calendar.DAY_OF_YEAR, 1);
        } while(!fromCal.after(to));

        BarDataSet dataSet = createBarDataSet(values, new String[] { context.getString(R.string.low_tariff), context.getString(R.string.high_tariff) }, new int[] { COLOR_ELECTRICITY_LOW, COLOR_ELECTRICITY_HIGH });
        // Value labels are switched back on after createBarDataSet turned them off, using the
        // caller's formatter and text size.
        dataSet.setDrawValues(true);
        dataSet.setValueFormatter(valueFormatter);
        dataSet.setValueTextSize(valueTextSize);
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(dataSet);

        return new BarData(xValues, dataSets);
    }

    /**
     * Same defaults as the per-day usage chart.
     */
    public BarData createElectricityProductionPerDayBarChart(Calendar from, Calendar to) {
        return createElectricityProductionPerDayBarChart(from, to, VALUE_FORMATTER_1_DECIMAL, MONTH_FORMAT, 6f);
    }

    /**
     * Uses the same daily stepping, inclusive end, label offset and stacking as the per-day usage
     * chart, but reads the two production series.
     */
    public BarData createElectricityProductionPerDayBarChart(Calendar from, Calendar to, ValueFormatter valueFormatter, DateFormat daysFormat, float valueTextSize) {
        List<String> xValues = new ArrayList<>();
        List<BarEntry> values = new ArrayList<>();

        Calendar fromCal = TimeUtils.getCurrentUtcTime();
        fromCal.setTime(from.getTime());
        Calendar labelTime = TimeUtils.copy(fromCal);
        labelTime.add(Calendar.HOUR, 3);
        Calendar toCal = TimeUtils.getCurrentUtcTime();
        toCal.setTime(from.getTime());
        toCal.add(Calendar.DAY_OF_YEAR, 1);
        do {
            float lowTariffValue = electricityProductionLowTariffDataSet.getDifference(fromCal.getTimeInMillis(), toCal.getTimeInMillis());
            float highTariffValue = electricityProductionHighTariffDataSet.getDifference(fromCal.getTimeInMillis(), toCal.getTimeInMillis());
            int xIndex = values.size();
            values.add(new BarEntry(new float[] { lowTariffValue / 1000f, highTariffValue / 1000f }, xIndex));
            xValues.add(daysFormat.format(labelTime.getTime()));
            fromCal.setTime(toCal.getTime());
            labelTime.setTime(fromCal.getTime());
            labelTime.add(Calendar.HOUR, 3);
            toCal.add(Calendar.DAY_OF_YEAR, 1);
        } while(!fromCal.after(to));

        BarDataSet dataSet = createBarDataSet(values, new String[] { context.getString(R.string.low_tariff), context.getString(R.string.high_tariff) }, new int[] { COLOR_ELECTRICITY_LOW, COLOR_ELECTRICITY_HIGH });
        dataSet.setDrawValues(true);
        dataSet.setValueFormatter(valueFormatter);
        dataSet.setValueTextSize(valueTextSize);
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(dataSet);

        return new BarData(xValues, dataSets);
    }

    /**
     * Builds one bar per hour, with each bar labeled by its hour's start. Unlike the per-day
     * charts the end is exclusive, so from 00:00 to 03:00 gives three bars labeled 0:00, 1:00 and
     * 2:00. If to is not after from, the do-while still emits the first hour.
     */
    public BarData createGasUsagePerHourBarChart(Calendar from, Calendar to) {
        List<String> xValues = new ArrayList<>();
        List<BarEntry> values = new ArrayList<>();

        Calendar fromCal = TimeUtils.getCurrentUtcTime();
        fromCal.setTime(from.getTime());
        Calendar toCal = TimeUtils.getCurrentUtcTime();
        toCal.setTime(from.getTime());
        toCal.add(Calendar.HOUR, 1);
        do {
            float value = gasConsumptionDataSet.getDifference(fromCal.getTimeInMillis(), toCal.getTimeInMillis());
            int xIndex = values.size();
            values.add(new BarEntry(value / 1000f, xIndex));
            xValues.add(DAY_FORMAT.format(fromCal.getTime()));
            fromCal.setTime(toCal.getTime());
            toCal.add(Calendar.HOUR, 1);
        } while(fromCal.compareTo(to) < 0);

        BarDataSet dataSet = createBarDataSet(values, context.getString(R.string.gas), COLOR_GAS);
        dataSet.setDrawValues(true);
        // Uses two decimals, and the value text size is not set here.
        dataSet.setValueFormatter(VALUE_FORMATTER_2_DECIMALS);

        return new BarData(xValues, dataSet);
    }

    /**
     * The argument order differs from the electricity overloads: the date format comes before the
     * value formatter.
     */
    public BarData createGasUsagePerDayBarChart(Calendar from, Calendar to) {
        return createGasUsagePerDayBarChart(from, to, MONTH_FORMAT, VALUE_FORMATTER_1_DECIMAL, 6f);
    }

    /**
     * Uses the same daily stepping, inclusive end and three-hour label offset as the electricity
     * per-day charts, with a single gas series divided by 1000.
     */
    public BarData createGasUsagePerDayBarChart(Calendar from, Calendar to, DateFormat daysFormat, ValueFormatter valueFormatter, float valueTextSize) {
        List<String> xValues = new ArrayList<>();
        List<BarEntry> values = new ArrayList<>();

        Calendar fromCal = TimeUtils.getCurrentUtcTime();
        fromCal.setTime(from.getTime());
        Calendar labelTime = TimeUtils.copy(fromCal);
        labelTime.add(Calendar.HOUR, 3);
        Calendar toCal = TimeUtils.getCurrentUtcTime();
        toCal.setTime(from.getTime());
        toCal.add(Calendar.DAY_OF_YEAR, 1);
        do {
            float value = gasConsumptionDataSet.getDifference(fromCal.getTimeInMillis(), toCal.getTimeInMillis());
            int xIndex = values.size();
            values.add(new BarEntry(value / 1000f, xIndex));
            xValues.add(daysFormat.format(labelTime.getTime()));
            fromCal.setTime(toCal.getTime());
            labelTime.setTime(fromCal.getTime());
            labelTime.add(Calendar.HOUR, 3);
            toCal.add(Calendar.DAY_OF_YEAR, 1);
        } while(!fromCal.after(to));

        BarDataSet dataSet = createBarDataSet(values, context.getString(R.string.gas), COLOR_GAS);
        dataSet.setDrawValues(true);
        dataSet.setValueTextSize(valueTextSize);
        dataSet.setValueFormatter(valueFormatter);

        return new BarData(xValues, dataSet);
    }

    /**
     * Identical to the gas per-hour chart except for the water series, its label and its color.
     */
    public BarData createWaterUsagePerHourBarChart(Calendar from, Calendar to) {
        List<String> xValues = new ArrayList<>();
        List<BarEntry> values = new ArrayList<>();

        Calendar fromCal = TimeUtils.getCurrentUtcTime();
        fromCal.setTime(from.getTime());
        Calendar toCal = TimeUtils.getCurrentUtcTime();
        toCal.setTime(from.getTime());
        toCal.add(Calendar.HOUR, 1);
        do {
            float value = waterConsumptionDataSet.getDifference(fromCal.getTimeInMillis(), toCal.getTimeInMillis());
            int xIndex = values.size();
            values.add(new BarEntry(value / 1000f, xIndex));
            xValues.add(DAY_FORMAT.format(fromCal.getTime()));
            fromCal.setTime(toCal.getTime());
            toCal.add(Calendar.HOUR, 1);
        } while(fromCal.compareTo(to) < 0);

        BarDataSet dataSet = createBarDataSet(values, context.getString(R.string.water), COLOR_WATER);
        dataSet.setDrawValues(true);
        dataSet.setValueFormatter(VALUE_FORMATTER_2_DECIMALS);

        return new BarData(xValues, dataSet);
    }

    public BarData createWaterUsagePerDayBarChart(Calendar from, Calendar to) {
        return createWaterUsagePerDayBarChart(from, to, MONTH_FORMAT, VALUE_FORMATTER_1_DECIMAL, 6f);
    }

    /**
     * Mirrors the gas per-day chart, including its argument order, with the water series.
     */
    public BarData createWaterUsagePerDayBarChart(Calendar from, Calendar to, DateFormat daysFormat, ValueFormatter valueFormatter, float valueTextSize) {
        List<String> xValues = new ArrayList<>();
        List<BarEntry> values = new ArrayList<>();

        Calendar fromCal = TimeUtils.getCurrentUtcTime();
        fromCal.setTime(from.getTime());
        Calendar labelTime = TimeUtils.copy(fromCal);
        labelTime.add(Calendar.HOUR, 3);
        Calendar toCal = TimeUtils.getCurrentUtcTime();
        toCal.setTime(from.getTime());
        toCal.add(Calendar.DAY_OF_YEAR, 1);
        do {
            float value = waterConsumptionDataSet.getDifference(fromCal.getTimeInMillis(), toCal.getTimeInMillis());
            int xIndex = values.size();
            values.add(new BarEntry(value / 1000f, xIndex));
            xValues.add(daysFormat.format(labelTime.getTime()));
            fromCal.setTime(toCal.getTime());
            labelTime.setTime(fromCal.getTime());
            labelTime.add(Calendar.HOUR, 3);
            toCal.add(Calendar.DAY_OF_YEAR, 1);
        } while(!fromCal.after(to));

        BarDataSet dataSet = createBarDataSet(values, context.getString(R.string.water), COLOR_WATER);
        dataSet.setDrawValues(true);
        dataSet.setValueFormatter(valueFormatter);
        dataSet.setValueTextSize(valueTextSize);
        return new BarData(xValues, dataSet);
    }
}
