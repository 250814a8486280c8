/*
 * Defines the State table, which holds one integer value for each function of an entity in a home.
 */
package com.veltanix.smarthome.commons.database.contracts;

public final class StateContract {

	public static final String TABLE_NAME = "State";

	public static final String COLUMN_NAME_HOME_ID = "home_id";
	public static final String COLUMN_NAME_ENTITY_ID = "entity_id";
	public static final String COLUMN_NAME_FUNCTION = "function";
	public static final String COLUMN_NAME_VALUE = "value";

	/**
	 * The key (home_id, entity_id, function) allows one row per function, so writing the same
	 * function twice needs an update or replace rather than a second insert. Only (home_id,
	 * entity_id) is checked against Entity, and deleting the entity deletes its states.
	 */
	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s INTEGER NOT NULL, "
							+ "%s INTEGER NOT NULL, "
							+ "%s INT NOT NULL, "
							+ "%s INT NOT NULL, "
							+ "PRIMARY KEY (%s, %s, %s), "
							+ "FOREIGN KEY (%s, %s) REFERENCES %s (%s, %s) ON DELETE CASCADE)",
					TABLE_NAME,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_ENTITY_ID,
					COLUMN_NAME_FUNCTION,
					COLUMN_NAME_VALUE,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_ENTITY_ID, COLUMN_NAME_FUNCTION,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_ENTITY_ID,
					EntityContract.TABLE_NAME,
					EntityContract.COLUMN_NAME_HOME_ID, EntityContract.COLUMN_NAME_ENTITY_ID);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
