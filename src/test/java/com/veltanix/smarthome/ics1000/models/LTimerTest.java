/*
 * Checks how LTimer reads a gateway timer text. It covers the name, the device command or event it
 * runs, the time code, the D and M masks and the S and E dates. Each is turned back into the same
 * text and into the words the screens show. A second test stores dawn and dusk times in shared
 * preferences and checks the dates and times getCalendar works out from them.
 */
package com.veltanix.smarthome.ics1000.models;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.ics1000.controllers.ICS1000DataController;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The timer texts the gateway stores: parsed, rebuilt and put into words and times. */
@RunWith(RobolectricTestRunner.class)
public class LTimerTest {

    @Before
    public void setUp() {
        Home.setMainActivity(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aTimerTextIsReadRebuiltAndPutIntoWords() {
        String text = "!FiP\"Garden\"=!R1D1F1,T95:03,S06/06/25,E09/06/25,Dxxxxxss,Mxxxxxjjaxxxx";
        LTimer timer = new LTimer(text, true);
        assertEquals("Garden", timer.name);
        assertEquals("!R1D1F1", timer.cmd);
        // A text that has all of T, S, E, D and M fields is rebuilt exactly from the parsed parts.
        assertEquals(text, timer.getCommand());
        // The time field T95:03 reads as 15 minutes after dusk.
        assertEquals("15 Minutes After dusk ", timer.getTimeString());
        // Friday 6 to Monday 9 June: of the weekend days both fall in the range, of summer only June.
        assertEquals("Saturday short, Sunday short", timer.getDaysString());
        assertEquals("June short", timer.getMonthsString());
        assertEquals("From 06/06/25 till 09/06/25", timer.getDatesString());

        // A timer that runs an event keeps the event's name in event_name instead of a device
        // command.
        LTimer scene = new LTimer("!FiP\"Wake\"=!FqP\"Home\",T93:02", true);
        assertEquals("Home", scene.event_name);
        // A text with only a time field gains Dmtwtfss and Mjfmamjjasond when rebuilt, the masks
        // that read as every day and every month.
        assertEquals("!FiP\"Wake\"=!FqP\"Home\",T93:02,Dmtwtfss,Mjfmamjjasond", scene.getCommand());
        assertEquals("10 Minutes After dawn ", scene.getTimeString());
        assertEquals("Every day", scene.getDaysString());
        assertEquals("Every month", scene.getMonthsString());
        // With no S or E date, the range reads as open at both ends.
        assertEquals("From now Until i cancel manually", scene.getDatesString());
        // The same kind of time field can also give a Before reading, here 180 minutes before
        // dusk.
        assertEquals("180 Minutes Before dusk ", new LTimer("!FiP\"x\"=!R1D1F0,T98:06", true).getTimeString());
    }

    @Test
    public void dawnAndDuskTimesFallAtTheirOffsetFromTheStoredDawnAndDusk() {
        // commit() writes the dawn and dusk times synchronously, so they are stored before the
        // data controller below reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("home", Context.MODE_PRIVATE).edit()
                .putString("dawn", "06:40").putString("dusk", "19:10").commit();
        ICS1000DataController data = ApplicationContext.getInstance().getLightwave().data;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        // T92:04 lands 20 minutes before the stored dawn, 06:40 - 20 = 06:20, on the start date
        // 01/03/25.
        Calendar beforeDawn = new LTimer("!FiP\"a\"=!R1D1F1,T92:04,S01/03/25", true).getCalendar(data, false);
        assertEquals("01/03/2025 06:20", format.format(beforeDawn.getTime()));
        // Passed true and given an E date, the calendar falls on the end date, 31/03, at dusk
        // 19:10 + 60 = 20:10.
        Calendar afterDusk = new LTimer("!FiP\"b\"=!R1D1F0,T99:02,S01/03/25,E31/03/25", true).getCalendar(data, true);
        assertEquals("31/03/2025 20:10", format.format(afterDusk.getTime()));
        // A plain hour and minute, 22:15, is used as given, with no dawn or dusk shift.
        Calendar fixed = new LTimer("!FiP\"c\"=!R1D1F0,T22:15,S01/03/25", true).getCalendar(data, false);
        assertEquals("01/03/2025 22:15", format.format(fixed.getTime()));
    }
}
