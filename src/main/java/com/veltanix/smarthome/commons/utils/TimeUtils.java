package com.veltanix.smarthome.commons.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

/**
 * Mainly used for daylight saving time calculation methods.
 * 
 */
public final class TimeUtils {
    /**
     * Returns the first 10 intervals/transitions in /Daylight Saving Time/ (or 10 empty intervals if the timezone does not have DST).
     * 
     * @param currentTimeZone
     * @return the first 10 DST intervals
     */
    public static List<Interval> getTimezoneIntervals(TimeZone currentTimeZone) {
        DateTime now = DateTime.now(DateTimeZone.forID(currentTimeZone.getID()));
        if (!currentTimeZone.useDaylightTime()) {
            // Zones without DST get ten zero-length intervals at the epoch rather than an empty
            // list. The nCopies list is immutable.
            return Collections.nCopies(10, new Interval(0, 0)); // no DST, return null interval
        }

        DateTimeZone tz = DateTimeZone.forID(currentTimeZone.getID());
        long millis = now.getMillis();
        long dstStart;

        // find the first transition after now:
        if (tz.isStandardOffset(millis))
        {
            // In standard time, the next transition is the start of DST. In DST, the search starts
            // from the transition that began the current DST period, so the first interval
            // contains now.
            dstStart = tz.nextTransition(millis); // find current or next transition
        } else {
            dstStart = tz.previousTransition(millis) + 1; // find current or next transition
        }

        final List<Interval> timeZoneIntervals = new ArrayList<Interval>(10);
        for (int i = 0; i < 10; i++) {
            // Each interval runs from a DST start to the following transition. The next start is
            // taken one transition later, so the list holds only the DST periods, e.g. the next
            // ten summers.
            long dstEnd = tz.nextTransition(dstStart);
            final Interval interval = new Interval(dstStart, dstEnd);
            timeZoneIntervals.add(interval);
            dstStart = tz.nextTransition(dstEnd);
        }

        return timeZoneIntervals;
    }

    public static void floor(final Calendar date, final int field) {
        // Cases deliberately fall through, so each field resets every smaller field listed after
        // it. MILLISECOND and unknown fields change nothing.
        switch (field) {
        case Calendar.YEAR:
            date.set(Calendar.MONTH, 0);
        case Calendar.MONTH:
            date.set(Calendar.DATE, 1);
        case Calendar.WEEK_OF_YEAR:
            date.set(Calendar.DAY_OF_YEAR, 1);
        case Calendar.WEEK_OF_MONTH:
            date.set(Calendar.DAY_OF_MONTH, 1);
        case Calendar.DAY_OF_MONTH:
        case Calendar.DAY_OF_YEAR:
        case Calendar.DAY_OF_WEEK:
        case Calendar.DAY_OF_WEEK_IN_MONTH:
            date.set(Calendar.HOUR_OF_DAY, 0);
        case Calendar.HOUR:
        case Calendar.HOUR_OF_DAY:
            date.set(Calendar.MINUTE, 0);
        case Calendar.MINUTE:
            date.set(Calendar.SECOND, 0);
        case Calendar.SECOND:
            date.set(Calendar.MILLISECOND, 0);
        case Calendar.MILLISECOND:
        default:
            break;
        }
    }

    /**
     * Rounds the calendar up to the start of a day.
     * 
     * @param date
     */
    public static void ceil(final Calendar date) {
        // Adding just under a day and then clearing the time moves any time after midnight to the
        // next midnight and leaves exact midnight as it is. For example, 10:00 becomes the next
        // day at 00:00.
        date.add(Calendar.HOUR_OF_DAY, 23);
        date.add(Calendar.MINUTE, 59);
        date.add(Calendar.SECOND, 59);
        date.add(Calendar.MILLISECOND, 999);

        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Returns a new calendar instance with the given date and time zone.
     * 
     * @param date Date to use for the new calendar instance.
     * @return A new calendar instance.
     */
    public static Calendar copy(final Calendar date) {
        // Only the instant and the time zone are carried over; other settings come from the
        // default locale.
        final Calendar newDate = Calendar.getInstance(date.getTimeZone());
        newDate.setTime(date.getTime());
        return newDate;
    }

    public static void subtract(final Calendar date, final int field, final int amount) {
        date.add(field, amount * -1);
    }

    public static Calendar getCurrentUtcTime() {
        return Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
    }

    public static long toMillis(final int year, final int month) {
        final Calendar c = TimeUtils.getCurrentUtcTime();
        // clear() drops the current time, so the result is 00:00 UTC on day 1. The month is
        // zero-based, so toMillis(1970, 0) is 0.
        c.clear();
        c.set(year, month);
        return c.getTimeInMillis();
    }

    public static String createGmtOffsetString(int offset) {
        // The offset arrives in milliseconds and is truncated to whole minutes, e.g. -12600000
        // gives -210 minutes and "GMT-03:30".
        offset /= 60000;

        char sign;
        if (offset < 0) {
            sign = '-';
            offset = -offset;
        } else
        {
            sign = '+';
        }

        StringBuilder sb = new StringBuilder(9);
        sb.append("GMT");
        sb.append(sign);
        appendNumber(sb, offset / 60);
        sb.append(':');
        appendNumber(sb, offset % 60);
        return sb.toString();
    }

    private static void appendNumber(StringBuilder sb, int number) {
        int digits = 2;
        String s = Integer.toString(number);
        // Pads to at least two digits; larger numbers are written in full.
        for (int i = 0; i < digits - s.length(); i++) {
            sb.append('0');
        }
        sb.append(s);
    }
}
