/*
 * Defines the group table, stored under the name Zigbee_Group, which gives an entity of a home a
 * required integer type.
 */
package com.veltanix.smarthome.commons.database.contracts;

public final class GroupContract {

	public static final String TABLE_NAME = "Zigbee_Group";

	public static final String COLUMN_NAME_HOME_ID = "home_id";
	public static final String COLUMN_NAME_GROUP_ID = "group_id";
	public static final String COLUMN_NAME_TYPE = "type";

	/**
	 * (home_id, group_id) is both the key and the reference to Entity's (home_id, entity_id), so a
	 * group is deleted with its entity. Member rows point at the same Entity key rather than at
	 * this table.
	 */
	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s INTEGER, "
							+ "%s INTEGER, "
							+ "%s INT NOT NULL, "
							+ "PRIMARY KEY (%s, %s), "
							+ "FOREIGN KEY (%s, %s) REFERENCES %s (%s, %s) ON DELETE CASCADE)",
					TABLE_NAME,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_GROUP_ID,
					COLUMN_NAME_TYPE,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_GROUP_ID,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_GROUP_ID,
					EntityContract.TABLE_NAME,
					EntityContract.COLUMN_NAME_HOME_ID,
					EntityContract.COLUMN_NAME_ENTITY_ID);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
