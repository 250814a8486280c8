/*
 * Persists delay actions in two rows: the base Action row written through the superclass, and a
 * Delay row with the same home, container and _order plus the delay value and a random flag. get
 * joins the two tables for one container and rebuilds Delay or RandomDelay objects keyed by their
 * position in the container.
 */
package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.veltanix.smarthome.commons.models.ActionContainer;
import com.veltanix.smarthome.commons.models.actions.Delay;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.actions.RandomDelay;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DelayDataSource extends ActionDataSource implements IActionDataSource
{
    public DelayDataSource(SQLiteDatabase database)
    {
        super(database);
    }

    @Override
    public final void create(long homeId, ActionContainer container, Object action, int index)
    {
        // The cast throws ClassCastException when the action is not a Delay.
        Delay delay = (Delay) action;
        super.create(homeId, container, index);

        ContentValues contentValues = new ContentValues();
        contentValues.put("home_id", homeId);
        contentValues.put("container_id", container.id);
        contentValues.put("_order", index);

        contentValues.put("delay", delay.delay);
        // The boolean is stored as 1 or 0, and parse turns it back into a RandomDelay or a Delay.
        contentValues.put("random", delay instanceof RandomDelay);

        db.insertWithOnConflict("Delay", "null", contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public final Map<Integer, IAction> get(long homeId, ActionContainer container)
    {
        String query = String.format(Locale.US,
                "%s.%s IS %d AND %s.%s IS %d",
                "Action", "home_id", homeId,
                "Action", "container_id", container.id
        );

        // The join matches on home, container and _order, pairing each Delay row with the Action
        // row at the same position. Because the WHERE clause tests Action columns, Delay rows with
        // no matching Action row are dropped despite the LEFT OUTER JOIN.
        String onCondition = String.format(Locale.US,
                "(%s.%s IS %s.%s AND %s.%s IS %s.%s AND %s.%s IS %s.%s)",
                "Action", "home_id", "Delay", "home_id",
                "Action", "container_id", "Delay", "container_id",
                "Action", "_order", "Delay", "_order");

        String tables = String.format(Locale.US, "%s LEFT OUTER JOIN %s ON %s",
                "Delay", "Action", onCondition);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tables);

        Cursor cursor = queryBuilder.query(db, null, query, null, null, null, null);

        Map<Integer, IAction> map = new HashMap<>();
        while (cursor.moveToNext())
        {
            AbstractMap.SimpleEntry<Integer, IAction> entry = parse(cursor);
            // Keys are the _order values, so a delay stored at position 2 is put under key 2; a
            // repeated position overwrites the earlier entry.
            map.put(entry.getKey(), entry.getValue());
        }
        cursor.close();

        return map;
    }

    private static AbstractMap.SimpleEntry<Integer, IAction> parse(Cursor cursor)
    {
        int index = cursor.getInt(cursor.getColumnIndexOrThrow("_order"));
        int delay = cursor.getInt(cursor.getColumnIndexOrThrow("delay"));
        boolean random = cursor.getInt(cursor.getColumnIndexOrThrow("random")) == 1;

        // The delay value is passed to either constructor unchanged; only the random flag chooses
        // the class.
        IAction action = random ? new RandomDelay(delay) : new Delay(delay);

        return new AbstractMap.SimpleEntry<Integer, IAction>(index, action);
    }
}
