package com.veltanix.smarthome.commons.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.veltanix.smarthome.ApplicationContext;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's SQLite database as the Application opens it: version 21 with every table the DAOs use. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void theApplicationOpensVersion21WithEveryTable() {
        Database database = ApplicationContext.getInstance().database;
        assertEquals(21, database.database.getVersion());
        Set<String> tables = new TreeSet<>();
        try (Cursor cursor = database.database.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name <> ?",
                new String[]{"table", "sqlite_%", "android_metadata"})) {
            while (cursor.moveToNext()) tables.add(cursor.getString(0));
        }
        assertEquals("[Account, Action, Area, Association, Delay, Device, Entity, EntityAction, Gateway, "
                + "GroupAction, Home, IPCamera, Member, MobileDevice, Notification, Rule, Scene, State, "
                + "Zigbee_Group, Zone]", tables.toString());
    }
}
