/*
 * Defines the Delay table, which attaches a wait to one step of an Action sequence.
 */
package com.veltanix.smarthome.commons.database.contracts;

public final class DelayContract {

	public static final String TABLE_NAME = "Delay";

	public static final String COLUMN_NAME_HOME_ID = "home_id";
	public static final String COLUMN_NAME_CONTAINER_ID = "container_id";
	public static final String COLUMN_NAME_ORDER = "_order";
	public static final String COLUMN_NAME_DELAY = "delay";
	public static final String COLUMN_NAME_RANDOM = "random";

	/**
	 * The whole key (home_id, container_id, _order) is also the foreign key into Action. So there
	 * is at most one delay per step, and it disappears when that step, or the Entity owning the
	 * step, is deleted. delay holds an integer and random a required boolean, which SQLite stores
	 * as an integer.
	 */
	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s INTEGER NOT NULL, "
							+ "%s INTEGER NOT NULL, "
							+ "%s INT NOT NULL, "
							+ "%s INT NOT NULL, "
							+ "%s BOOLEAN NOT NULL, "
							+ "PRIMARY KEY (%s, %s, %s), "
							+ "FOREIGN KEY (%s, %s, %s) REFERENCES %s (%s, %s, %s) ON DELETE CASCADE)",
					TABLE_NAME,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_CONTAINER_ID,
					COLUMN_NAME_ORDER,
					COLUMN_NAME_DELAY,
					COLUMN_NAME_RANDOM,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_CONTAINER_ID, COLUMN_NAME_ORDER,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_CONTAINER_ID, COLUMN_NAME_ORDER,
					ActionContract.TABLE_NAME,
					ActionContract.COLUMN_NAME_HOME_ID,
					ActionContract.COLUMN_NAME_CONTAINER_ID,
					ActionContract.COLUMN_NAME_ORDER);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
