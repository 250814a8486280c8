/*
 * Defines the Zone table, marking which entities of a home are zones.
 */
package com.veltanix.smarthome.commons.database.contracts;

public final class ZoneContract {

	public static final String TABLE_NAME = "Zone";

	public static final String COLUMN_NAME_HOME_ID = "home_id";
	public static final String COLUMN_NAME_ZONE_ID = "zone_id";

	/**
	 * Built like Area and Scene: (home_id, zone_id) is the key and must match Entity's (home_id,
	 * entity_id), so deleting that entity cascades to its zone row.
	 */
	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s INTEGER,"
							+ "%s INTEGER, "
							+ "PRIMARY KEY (%s, %s),"
							+ "FOREIGN KEY (%s, %s)"
							+ " REFERENCES %s"
							+ " (%s, %s)"
							+ " ON DELETE CASCADE);",
					TABLE_NAME,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_ZONE_ID,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_ZONE_ID,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_ZONE_ID,
					EntityContract.TABLE_NAME,
					EntityContract.COLUMN_NAME_HOME_ID,
					EntityContract.COLUMN_NAME_ENTITY_ID);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
