/*
 * Defines the GroupAction table, which adds a required update_members flag to an EntityAction row.
 */
package com.veltanix.smarthome.commons.database.contracts;

public final class GroupActionContract {

	public static final String TABLE_NAME = "GroupAction";

	public static final String COLUMN_NAME_HOME_ID = "home_id";
	public static final String COLUMN_NAME_CONTAINER_ID = "container_id";
	public static final String COLUMN_NAME_ORDER = "_order";
	public static final String COLUMN_NAME_UPDATE_MEMBERS = "update_members";

	/**
	 * Its full key (home_id, container_id, _order) is the foreign key into EntityAction rather
	 * than Action. So a group action can only exist on a step that already has an entity action.
	 * It is removed when that entity action is removed, which in turn follows the Action step and
	 * Entity cascades.
	 */
	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s INTEGER NOT NULL, "
							+ "%s INTEGER NOT NULL, "
							+ "%s INT NOT NULL, "
							+ "%s BOOLEAN NOT NULL, "
							+ "PRIMARY KEY (%s, %s, %s), "
							+ "FOREIGN KEY (%s, %s, %s) REFERENCES %s (%s, %s, %s) ON DELETE CASCADE)",
					TABLE_NAME,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_CONTAINER_ID,
					COLUMN_NAME_ORDER,
					COLUMN_NAME_UPDATE_MEMBERS,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_CONTAINER_ID, COLUMN_NAME_ORDER,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_CONTAINER_ID, COLUMN_NAME_ORDER,
					EntityActionContract.TABLE_NAME,
					EntityActionContract.COLUMN_NAME_HOME_ID,
					EntityActionContract.COLUMN_NAME_CONTAINER_ID,
					EntityActionContract.COLUMN_NAME_ORDER);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
