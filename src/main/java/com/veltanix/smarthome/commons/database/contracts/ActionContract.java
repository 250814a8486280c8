/*
 * Defines the Action table, whose rows are ordered steps keyed by home, container and _order, each
 * belonging to an Entity row.
 */
package com.veltanix.smarthome.commons.database.contracts;

public final class ActionContract {

	public static final String TABLE_NAME = "Action";

	public static final String COLUMN_NAME_HOME_ID = "home_id";
	public static final String COLUMN_NAME_CONTAINER_ID = "container_id";
	public static final String COLUMN_NAME_ORDER = "_order";

	/**
	 * container_id is the foreign key into Entity's entity_id within the same home, so deleting
	 * that entity deletes all its steps. Delay, Notification and EntityAction rows in turn hang
	 * off each step's full three-column key.
	 */
	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s INTEGER NOT NULL, "
							+ "%s INTEGER NOT NULL, "
							+ "%s INT NOT NULL, "
							+ "PRIMARY KEY (%s, %s, %s), "
							+ "FOREIGN KEY (%s, %s) REFERENCES %s (%s, %s) ON DELETE CASCADE)",
					TABLE_NAME,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_CONTAINER_ID,
					COLUMN_NAME_ORDER,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_CONTAINER_ID, COLUMN_NAME_ORDER,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_CONTAINER_ID,
					EntityContract.TABLE_NAME,
					EntityContract.COLUMN_NAME_HOME_ID, EntityContract.COLUMN_NAME_ENTITY_ID);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
