/*
 * Defines the Area table, one row for each entity of a home that is also an area, sharing Entity's
 * composite key.
 */
package com.veltanix.smarthome.commons.database.contracts;

public final class AreaContract {

	public static final String TABLE_NAME = "Area";

	public static final String COLUMN_NAME_HOME_ID = "home_id";
	public static final String COLUMN_NAME_AREA_ID = "area_id";

	/**
	 * area_id is checked against Entity.entity_id in the same home, so an area can only be
	 * inserted after its Entity row exists, and ON DELETE CASCADE removes it when that entity
	 * goes.
	 */
	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s INTEGER,"
							+ "%s INTEGER, "
							+ "PRIMARY KEY (%s, %s),"
							+ "FOREIGN KEY (%s, %s) REFERENCES %s (%s, %s) ON DELETE CASCADE)",
					TABLE_NAME,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_AREA_ID,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_AREA_ID,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_AREA_ID,
					EntityContract.TABLE_NAME,
					EntityContract.COLUMN_NAME_HOME_ID,
					EntityContract.COLUMN_NAME_ENTITY_ID);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
