/*
 * Defines the Notification table, which gives one Action step an optional title and message.
 */
package com.veltanix.smarthome.commons.database.contracts;

public final class NotificationContract {

	public static final String TABLE_NAME = "Notification";

	public static final String COLUMN_NAME_HOME_ID = "home_id";
	public static final String COLUMN_NAME_CONTAINER_ID = "container_id";
	public static final String COLUMN_NAME_ORDER = "_order";
	public static final String COLUMN_NAME_TITLE = "title";
	public static final String COLUMN_NAME_MESSAGE = "message";

	/**
	 * As with Delay, the full step key is both the primary key and the foreign key into Action. So
	 * a step carries at most one notification and loses it when the step, or the entity owning its
	 * container, is deleted. Both text columns may be null.
	 */
	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s INTEGER NOT NULL, "
							+ "%s INTEGER NOT NULL, "
							+ "%s INT NOT NULL, "
							+ "%s TEXT, "
							+ "%s TEXT, "
							+ "PRIMARY KEY (%s, %s, %s), "
							+ "FOREIGN KEY (%s, %s, %s) REFERENCES %s (%s, %s, %s) ON DELETE CASCADE)",
					TABLE_NAME,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_CONTAINER_ID,
					COLUMN_NAME_ORDER,
					COLUMN_NAME_TITLE,
					COLUMN_NAME_MESSAGE,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_CONTAINER_ID, COLUMN_NAME_ORDER,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_CONTAINER_ID, COLUMN_NAME_ORDER,
					ActionContract.TABLE_NAME,
					ActionContract.COLUMN_NAME_HOME_ID,
					ActionContract.COLUMN_NAME_CONTAINER_ID,
					ActionContract.COLUMN_NAME_ORDER);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
