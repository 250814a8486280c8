/*
 * Stores zones as home and zone id rows in the Zone table, after the parent's create has written
 * the entity data. Reads join Zone with Entity on home id and entity id equal to zone id, then map
 * each row through parseZone. getZones orders its list by name, while getZone returns only the
 * first match or null. update only delegates to the parent.
 */
package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.veltanix.smarthome.commons.models.Zone;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Data source class for {@link Zone} objects.
 */
public final class ZoneDataSource extends EntityDataSource {

	public ZoneDataSource(SQLiteDatabase db) {
		super(db);
	}
	
	public final void createZone(long homeId, Zone zone) {
		super.create(homeId, zone);
		ContentValues values = new ContentValues();
		values.put("home_id", homeId);
		values.put("zone_id", zone.id);
		
		// Unlike scenes, an existing row is replaced through the conflict strategy instead of a
		// failed insert followed by an update.
		db.insertWithOnConflict("Zone", "null", values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public final Zone getZone(long homeId, long zoneId) {
		String where = String.format(Locale.US, "%s.%s IS %d AND %s.%s IS %d", 
				"Zone", "home_id", homeId,
				"Zone", "zone_id", zoneId);
		// The left join keeps zone rows that have no matching Entity row.
		String table = String.format(Locale.US, "%s LEFT OUTER JOIN %s ON (%s.%s IS %s.%s AND %s.%s IS %s.%s)", 
				"Zone", "Entity",
				"Entity", "home_id", "Zone", "home_id",
				"Entity", "entity_id", "Zone", "zone_id");

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table);
		
		Zone zone = null;
		Cursor cursor = builder.query(db, null, where, null, null, null, null);
		// No matching row leaves zone null.
		if(cursor.moveToFirst()) {
			zone = parseZone(cursor);
		}
		cursor.close();

		return zone;
	}
	
	public final List<Zone> getZones(long homeId) {
		String where = String.format(Locale.US, "%s.%s IS %d", 
										"Zone", "home_id", homeId);
		String table = String.format(Locale.US, "%s LEFT OUTER JOIN %s ON (%s.%s IS %s.%s AND %s.%s IS %s.%s)", 
				"Zone", "Entity",
				"Entity", "home_id", "Zone", "home_id",
				"Entity", "entity_id", "Zone", "zone_id");

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table);

		// The last argument sorts the result by the name column.
		Cursor cursor = builder.query(db, null, where, null, null, null, "name");
		List<Zone> list = new ArrayList<Zone>();
		while(cursor.moveToNext()) {
			list.add(parseZone(cursor));
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * Same column mapping as for scenes, except that zones carry no state_version.
	 */
	private static Zone parseZone (Cursor cursor) {
		long zoneId = cursor.getLong(cursor.getColumnIndexOrThrow("zone_id"));
		String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		int dataVersion = cursor.getInt(cursor.getColumnIndexOrThrow("data_version"));
		int groupTag = cursor.getInt(cursor.getColumnIndexOrThrow("group_tag"));
		int groupTagType = cursor.getInt(cursor.getColumnIndexOrThrow("group_tag_type"));
		// Only a stored 1 counts as true; any other value gives false.
		boolean hiddenInUi = cursor.getInt(cursor.getColumnIndexOrThrow("hidden")) == 1;
		boolean disabledInUi = cursor.getInt(cursor.getColumnIndexOrThrow("disabled")) == 1;
		int smdVersion = cursor.getInt(cursor.getColumnIndexOrThrow("smd_version"));
		
		Zone zone = new Zone();
		zone.id = zoneId;
		zone.setName(name);
		zone.dataVersion = dataVersion;
		zone.groupId = groupTag;
		zone.groupType = groupTagType;
		zone.hidden = hiddenInUi;
		zone.disabledInUi = disabledInUi;
		zone.smdVersion = smdVersion;

		return zone;
	}

	public final void update(long homeId, Zone zone) {
		super.update(homeId, zone);
	}
}
