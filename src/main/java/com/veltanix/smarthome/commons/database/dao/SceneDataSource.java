/*
 * Stores scenes as a row of home and scene ids in the Scene table, after the parent's create has
 * written the shared entity data. Every read joins Scene with Entity on home id and on entity id
 * equal to scene id, so each returned Scene combines both tables' columns. The readers build a
 * where clause, run it through SQLiteQueryBuilder and pass the cursor to parseScene or
 * parseScenes, closing it in a finally block even when parsing throws. update only delegates,
 * because the Scene table holds nothing but the two keys.
 */
package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.veltanix.smarthome.commons.models.Scene;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Data source class for {@link Scene} objects.
 */
public final class SceneDataSource extends EntityDataSource {

	public SceneDataSource(SQLiteDatabase db) {
		super(db);
	}
	
	public final void create (long homeId, Scene scene) {
		// The entity part is written first, so a later join finds the name, versions and flags
		// this row links to.
		super.create(homeId, scene);
		ContentValues values = new ContentValues();
		values.put("scene_id", scene.id);
		values.put("home_id", homeId);
		
		long result = db.insert("Scene", "null", values);
		// insert reports failure with -1 rather than throwing; a scene that already exists is then
		// updated in place, so calling create again for the same scene does not fail.
		if(result == -1) {
			// exists. update
			String where = String.format(Locale.US, "%s IS %d AND %s IS %d",
					"home_id", homeId,
					"scene_id", scene.id);
			db.update("Scene", values, where, null);
		}		
	}

	public final Scene getScene(long homeId, long sceneId) {
		String where = String.format(Locale.US, "%s.%s IS %d AND %s.%s IS %d", 
				"Scene", "home_id", homeId,
				"Scene", "scene_id", sceneId);
		// Expands to "Scene LEFT OUTER JOIN Entity ON (Entity.home_id IS Scene.home_id AND
		// Entity.entity_id IS Scene.scene_id)", so a scene row is kept even when no entity row
		// matches.
		String table = String.format("%s LEFT OUTER JOIN %s ON (%s.%s IS %s.%s AND %s.%s IS %s.%s)", 
				"Scene", "Entity",
				"Entity", "home_id", "Scene", "home_id",
				"Entity", "entity_id", "Scene", "scene_id");

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table);

		Cursor cursor = null;
		Scene scene = null;
		try {
			cursor = builder.query(db, null, where, null, null, null, null);
			// Only the first matching row is parsed; with no match the method returns null.
			if (cursor.moveToFirst()) {
				scene = parseScene(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return scene;
	}
	
	public final List<Scene> getScenes(long homeId) {
		String where = String.format(Locale.US, "%s.%s IS %d", "Scene", "home_id", homeId);
		String table = String.format("%s LEFT OUTER JOIN %s ON (%s.%s IS %s.%s AND %s.%s IS %s.%s)", 
				"Scene", "Entity",
				"Entity", "home_id", "Scene", "home_id",
				"Entity", "entity_id", "Scene", "scene_id");

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table);

		Cursor cursor = null;
		List<Scene> list = null;
		try {
			cursor = builder.query(db, null, where, null, null, null, null);
			// A fresh cursor sits before its first row, which is what parseScenes needs to read
			// every row.
			list = parseScenes(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}
	
	public final List<Scene> getVisibleScenes(long homeId) {
		// A row whose hidden value is NULL is left out as well, since NOT NULL is not true in SQL.
		String where = String.format(Locale.US, "%s.%s IS %d AND NOT %s", "Scene", "home_id", homeId, "hidden");
		String table = String.format("%s LEFT OUTER JOIN %s ON (%s.%s IS %s.%s AND %s.%s IS %s.%s)", 
				"Scene", "Entity",
				"Entity", "home_id", "Scene", "home_id",
				"Entity", "entity_id", "Scene", "scene_id");

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table);

		Cursor cursor = null;
		List<Scene> list = null;
		try {
			cursor = builder.query(db, null, where, null, null, null, null);
			list = parseScenes(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}
	
	public final List<Scene> getSecurityScenes(long homeId) {
		// 240 is the group tag of the security scenes
		String where = String.format(Locale.US, "%s.%s IS %d AND %s IS %d", 
				"Scene", "home_id", homeId,
				"group_tag", 240);
		String table = String.format("%s LEFT OUTER JOIN %s ON (%s.%s IS %s.%s AND %s.%s IS %s.%s)", 
				"Scene", "Entity",
				"Entity", "home_id", "Scene", "home_id",
				"Entity", "entity_id", "Scene", "scene_id");

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table);

		Cursor cursor = null;
		List<Scene> list = null;
		try {
			cursor = builder.query(db, null, where, null, null, null, null);
			list = parseScenes(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}
	
	private static List<Scene> parseScenes (Cursor cursor) {
		List<Scene> list = new ArrayList<Scene>();
		// moveToNext starts from the cursor's current position, so a cursor that has already been
		// advanced loses the rows before it; an empty result gives an empty list, never null.
		while(cursor.moveToNext()) {
			list.add(parseScene(cursor));
		}
		
		return list;
	}
	
	/**
	 * Reads the cursor's current row; getColumnIndexOrThrow throws IllegalArgumentException if the
	 * joined result lacks any of these columns.
	 */
	private static Scene parseScene (Cursor cursor) {
		long sceneId = cursor.getLong(cursor.getColumnIndexOrThrow("scene_id"));
		String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		int dataVersion = cursor.getInt(cursor.getColumnIndexOrThrow("data_version"));
		int stateVersion = cursor.getInt(cursor.getColumnIndexOrThrow("state_version"));
		int groupTag = cursor.getInt(cursor.getColumnIndexOrThrow("group_tag"));
		int groupTagType = cursor.getInt(cursor.getColumnIndexOrThrow("group_tag_type"));
		// Only a stored 1 counts as true; 0 or 2 both give false.
		boolean hiddenInUi = cursor.getInt(cursor.getColumnIndexOrThrow("hidden")) == 1;
		boolean disabledInUi = cursor.getInt(cursor.getColumnIndexOrThrow("disabled")) == 1;
		int smdVersion = cursor.getInt(cursor.getColumnIndexOrThrow("smd_version"));
		
		Scene scene = new Scene();
		scene.id = sceneId;
		scene.setName(name);
		scene.dataVersion = dataVersion;
		scene.stateVersion = stateVersion;
		// The group_tag column fills groupId and group_tag_type fills groupType.
		scene.groupId = groupTag;
		scene.groupType = groupTagType;
		scene.hidden = hiddenInUi;
		scene.disabledInUi = disabledInUi;
		scene.smdVersion = smdVersion;
		
		return scene;
	}

	public final void update(long homeId, Scene scene) {
		super.update(homeId, scene);
	}
}
