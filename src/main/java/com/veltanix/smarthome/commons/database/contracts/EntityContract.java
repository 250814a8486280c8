/*
 * Defines the Entity table, the shared record that Area, Device, group, Scene, Zone, Rule, State,
 * Member and Action rows all point at through (home_id, entity_id). Every column besides the key
 * is declared NULL, so a row may be inserted with just its home and id and filled in later.
 */
package com.veltanix.smarthome.commons.database.contracts;

public final class EntityContract {

	public static final String TABLE_NAME = "Entity";

	public static final String COLUMN_NAME_HOME_ID = "home_id";
	public static final String COLUMN_NAME_ENTITY_ID = "entity_id";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_DATA_VERSION = "data_version";
	public static final String COLUMN_NAME_STATE_VERSION = "state_version";
	public static final String COLUMN_NAME_INFO = "info";
	public static final String COLUMN_NAME_GROUP_TAG = "group_tag";
	public static final String COLUMN_NAME_GROUP_TAG_TYPE = "group_tag_type";
	public static final String COLUMN_NAME_GROUP_CAPACITY = "group_capacity";
	public static final String COLUMN_NAME_GROUPS = "groups";
	public static final String COLUMN_NAME_HIDDEN = "hidden";
	public static final String COLUMN_NAME_DISABLED = "disabled";
	public static final String COLUMN_NAME_SMD_VERSION = "smd_version";
	public static final String COLUMN_NAME_IEEE_ADDRESS = "ieee_address";

	/**
	 * home_id is the only column checked against Home, so removing a home removes its entities
	 * and, through their own cascades, everything keyed to them. Because so many tables reference
	 * this two-column key, changing its columns or their order means changing every referencing
	 * contract too. hidden and disabled are BOOLEAN, which SQLite stores as integers. groups is
	 * text, while group_tag, group_tag_type and group_capacity are integers.
	 */
	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s INTEGER, "
							+ "%s INTEGER, "
							+ "%s TEXT NULL, "
							+ "%s INT NULL, "
							+ "%s INT NULL, "
							+ "%s TEXT NULL, "
							+ "%s INT NULL, "
							+ "%s INT NULL, "
							+ "%s INT NULL, "
							+ "%s TEXT NULL, "
							+ "%s BOOLEAN NULL, "
							+ "%s BOOLEAN NULL, "
							+ "%s INT NULL, "
							+ "%s INT NULL, "
							+ "PRIMARY KEY (%s, %s), "
							+ "FOREIGN KEY (%s) REFERENCES %s (%s) ON DELETE CASCADE)",
					TABLE_NAME,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_ENTITY_ID,
					COLUMN_NAME_NAME,
					COLUMN_NAME_DATA_VERSION,
					COLUMN_NAME_STATE_VERSION,
					COLUMN_NAME_INFO,
					COLUMN_NAME_GROUP_TAG,
					COLUMN_NAME_GROUP_TAG_TYPE,
					COLUMN_NAME_GROUP_CAPACITY,
					COLUMN_NAME_GROUPS,
					COLUMN_NAME_HIDDEN,
					COLUMN_NAME_DISABLED,
					COLUMN_NAME_SMD_VERSION,
					COLUMN_NAME_IEEE_ADDRESS,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_ENTITY_ID,
					COLUMN_NAME_HOME_ID,
					HomeContract.TABLE_NAME,
					HomeContract.COLUMN_NAME_HOME_ID);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
