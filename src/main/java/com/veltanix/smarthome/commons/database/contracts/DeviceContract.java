/*
 * Defines the Device table, which gives an Entity row of a home a required integer type.
 */
package com.veltanix.smarthome.commons.database.contracts;

public final class DeviceContract {

	public static final String TABLE_NAME = "Device";

	public static final String COLUMN_NAME_HOME_ID = "home_id";
	public static final String COLUMN_NAME_DEVICE_ID = "device_id";
	public static final String COLUMN_TYPE = "type";

	/**
	 * home_id and device_id form the key and also point at Entity's (home_id, entity_id), so every
	 * device must already exist as an entity and is removed with it. type is the only column
	 * declared NOT NULL.
	 */
	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s INTEGER, "
							+ "%s INTEGER,"
							+ "%s INT NOT NULL, "
							+ "PRIMARY KEY (%s, %s), "
							+ "FOREIGN KEY (%s, %s) REFERENCES %s (%s, %s) ON DELETE CASCADE)",
					TABLE_NAME,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_DEVICE_ID,
					COLUMN_TYPE,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_DEVICE_ID, COLUMN_NAME_HOME_ID, COLUMN_NAME_DEVICE_ID,
					EntityContract.TABLE_NAME,
					EntityContract.COLUMN_NAME_HOME_ID, EntityContract.COLUMN_NAME_ENTITY_ID);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
