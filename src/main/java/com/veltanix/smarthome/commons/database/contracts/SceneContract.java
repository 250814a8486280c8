/*
 * Defines the Scene table, marking which entities of a home are scenes.
 */
package com.veltanix.smarthome.commons.database.contracts;

public final class SceneContract {

	public static final String TABLE_NAME = "Scene";

	public static final String COLUMN_NAME_HOME_ID = "home_id";
	public static final String COLUMN_NAME_SCENE_ID = "scene_id";

	/**
	 * (home_id, scene_id) is both the key and the reference to Entity's (home_id, entity_id), so
	 * inserting a scene needs its entity row first, and deleting that entity removes the scene.
	 */
	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ( "
							+ "%s INTEGER, "
							+ "%s INTEGER, "
							+ "PRIMARY KEY (%s, %s), "
							+ "FOREIGN KEY (%s, %s) REFERENCES %s (%s, %s) ON DELETE CASCADE)",
					TABLE_NAME,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_SCENE_ID,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_SCENE_ID,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_SCENE_ID,
					EntityContract.TABLE_NAME,
					EntityContract.COLUMN_NAME_HOME_ID,
					EntityContract.COLUMN_NAME_ENTITY_ID);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);

}
