/*
 * Keeps one numeric value per function of an entity within a home. create inserts a row, or
 * replaces it when the insert hits a uniqueness conflict. get reads all of one entity's rows into
 * a map from function id to value.
 */
package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class StateDataSource extends AbstractDataSource {

	public StateDataSource(SQLiteDatabase db) {
		super(db);
	}

	public final void create (long homeId, long entityId, int functionId, long value) {
		ContentValues values = new ContentValues();
		values.put("home_id", homeId);
		values.put("entity_id", entityId);
		values.put("function", functionId);
		values.put("value", value);

		// With CONFLICT_REPLACE, a conflicting row is deleted and the new one inserted, so the
		// latest value wins.
		db.insertWithOnConflict("State", "null", values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	public final Map<Integer, Long> get(long homeId, long entityId) {
		String where = String.format(Locale.ROOT, "%s IS %d AND %s IS %d", 
								"home_id", homeId,
								"entity_id", entityId);
		
		// Rows come back ordered by function; the TreeMap keeps keys sorted either way, and a
		// repeated function id keeps the last value read.
		Cursor cursor = db.query("State", null, where, null, null, null, "function");
		Map<Integer, Long> states = new TreeMap<Integer, Long>();
		while(cursor.moveToNext()) {
			int functionId = cursor.getInt(cursor.getColumnIndexOrThrow("function"));
			long value = cursor.getLong(cursor.getColumnIndexOrThrow("value"));
			states.put(functionId, value);
		}
		// The cursor is closed only after the loop; an exception while reading skips this close.
		cursor.close();
		return states;
	}
}
