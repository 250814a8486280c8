/*
 * Checks the database that the application singleton opens: its schema version, its exact set of
 * tables, and that a failed account store throws to the caller and leaves no row behind.
 */
package com.veltanix.smarthome.commons.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.AccountDataController;
import com.veltanix.smarthome.commons.models.Account;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's SQLite database as the Application opens it: version 21 with every table the DAOs use, and how an account is stored in it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void theApplicationOpensVersion21WithEveryTable() {
        Database database = ApplicationContext.getInstance().database;
        assertEquals(21, database.database.getVersion());
        Set<String> tables = new TreeSet<>();
        // Only user tables are listed; SQLite's internal sqlite_ tables and Android's
        // android_metadata are filtered out, and the TreeSet sorts the names so the string
        // comparison below is stable.
        try (Cursor cursor = database.database.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name <> ?",
                new String[]{"table", "sqlite_%", "android_metadata"})) {
            while (cursor.moveToNext()) tables.add(cursor.getString(0));
        }
        // Twenty tables in case-sensitive sorted order; adding or dropping a table in the schema
        // breaks this check.
        assertEquals("[Account, Action, Area, Association, Delay, Device, Entity, EntityAction, Gateway, "
                + "GroupAction, Home, IPCamera, Member, MobileDevice, Notification, Rule, Scene, State, "
                + "Zigbee_Group, Zone]", tables.toString());
    }

    @Test
    public void anAccountThatCannotBeStoredFailsTheCallerAndKeepsNothing() {
        // The password column is NOT NULL.
        Account account = new Account("User", "unstored@example.com", null, false);
        // store must let the constraint exception reach the caller, and the lookup by e-mail
        // afterwards must find nothing.
        assertThrows(SQLiteConstraintException.class, () -> new AccountDataController().store(account));
        assertNull(ApplicationContext.getInstance().database.accountDao.get("unstored@example.com"));
    }
}
