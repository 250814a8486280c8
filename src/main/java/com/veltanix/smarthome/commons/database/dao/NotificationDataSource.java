/*
 * Stores notification actions as two rows: a generic action row written by the parent's create,
 * and a Notification row holding the title and message, both keyed by home, container and order.
 * get joins the two on those three keys and returns one container's notifications as an
 * order-to-action map. The action arrives as a plain Object and is cast to Notification, so any
 * other type throws ClassCastException.
 */
package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.veltanix.smarthome.commons.models.ActionContainer;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.actions.Notification;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Class that extends {@link ActionDataSource} and implements {@link IActionDataSource}.
 * Refer to the extended class for more information on how ActionDataSource class works.
 */
public final class NotificationDataSource extends ActionDataSource implements IActionDataSource {

	/** Constructor. */
	public NotificationDataSource(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public final void create(long homeId, ActionContainer container, Object action, int order) {
		Notification notification = (Notification) action;
		// The parent row and the Notification row are both written with order -1, so they share
		// the key that the join in get matches on; the order argument reaches neither row.
		super.create(homeId, container, -1);
		int fixedOrder = -1;

		ContentValues values = new ContentValues();
		values.put("home_id", homeId);
		values.put("container_id", container.id);
		values.put("_order", fixedOrder);
		values.put("title", notification.title);
		values.put("message", notification.message);

		db.insertWithOnConflict("Notification", "null", values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public final Map<Integer, IAction> get(long homeId, ActionContainer container) {
		// The filter tests Action columns; a Notification row with no matching Action row gets
		// NULL there, and NULL IS 5 is false, so such rows drop out.
		String where = String.format(Locale.US, "%1$s.%2$s IS %3$d AND %1$s.%4$s IS %5$d",
									 "Action",
									 "home_id", homeId,
									 "container_id", container.id);

		String tables = String.format("%1$s LEFT OUTER JOIN %2$s ON (%2$s.%3$s IS %1$s.%4$s AND %2$s.%5$s IS %1$s.%6$s AND %2$s.%7$s IS %1$s.%8$s)",
									  "Notification", "Action",
									  "home_id", "home_id",
									  "container_id", "container_id",
									  "_order", "_order");

		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		qBuilder.setTables(tables);

		Cursor cursor = qBuilder.query(db, null, where, null, null, null, null);
		// Keys are orders, so rows with the same order leave only the last one read, and the
		// HashMap keeps no order among entries.
		Map<Integer, IAction> actions = new HashMap<>();

		while (cursor.moveToNext()) {
			Map.Entry<Integer, IAction> entry = parse(cursor);
			actions.put(entry.getKey(), entry.getValue());
		}

		cursor.close();

		return actions;
	}

	private static Map.Entry<Integer, IAction> parse(Cursor cursor) {
		// Both joined tables have an _order column; the join makes them equal, so whichever one
		// the name lookup finds gives the same number.
		int order = cursor.getInt(cursor.getColumnIndexOrThrow("_order"));
		String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		String message = cursor.getString(cursor.getColumnIndexOrThrow("message"));

		IAction action = new Notification(title, message);

		return new AbstractMap.SimpleEntry<>(order, action);
	}

}
