/*
 * Writes and removes the base Action rows that tie an action to its container, one row per home,
 * container and position, replacing any existing row on conflict.
 */
package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.veltanix.smarthome.commons.models.ActionContainer;

import java.util.Locale;

public class ActionDataSource extends AbstractDataSource
{
    public ActionDataSource(SQLiteDatabase database)
    {
        super(database);
    }

    public final void create(long homeId, ActionContainer container, int order)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("home_id", homeId);
        contentValues.put("container_id", container.id);
        contentValues.put("_order", order);

        db.insertWithOnConflict("Action", "null", contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public final void delete(long homeId, ActionContainer container)
    {
        // Removes every Action row of the container in that home, whatever its _order, so the
        // container's whole action list goes at once.
        String query = String.format(Locale.US, "%s IS %d AND %s IS %d", "home_id",
                homeId, "container_id", container.id);
        db.delete("Action", query, null);
    }
}
