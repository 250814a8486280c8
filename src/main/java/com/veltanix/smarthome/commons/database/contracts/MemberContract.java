/*
 * Defines the Member table, which links a member entity into a container entity at a position
 * given by _order.
 */
package com.veltanix.smarthome.commons.database.contracts;

public final class MemberContract {

	public static final String TABLE_NAME = "Member";

	public static final String COLUMN_NAME_HOME_ID = "home_id";
	public static final String COLUMN_MEMBER_ID = "member_id";
	public static final String COLUMN_NAME_CONTAINER_ID = "container_id";
	public static final String COLUMN_NAME_ORDER = "_order";

	/**
	 * The key is (home_id, member_id, container_id), so the same entity appears in a container at
	 * most once, and _order is not part of the key. member_id and container_id are both checked
	 * against Entity in the same home, so a link goes away when either entity is deleted.
	 */
	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s INTEGER NOT NULL, "
							+ "%s INTEGER NOT NULL, "
							+ "%s INTEGER NOT NULL, "
							+ "%s INTEGER NOT NULL, "
							+ "PRIMARY KEY (%s, %s, %s), "
							+ "FOREIGN KEY (%s, %s) REFERENCES %s (%s, %s) ON DELETE CASCADE,"
							+ "FOREIGN KEY (%s, %s) REFERENCES %s (%s, %s) ON DELETE CASCADE)",
					TABLE_NAME,
					COLUMN_NAME_HOME_ID,
					COLUMN_MEMBER_ID,
					COLUMN_NAME_CONTAINER_ID,
					COLUMN_NAME_ORDER,
					COLUMN_NAME_HOME_ID, COLUMN_MEMBER_ID, COLUMN_NAME_CONTAINER_ID,
					COLUMN_NAME_HOME_ID, COLUMN_MEMBER_ID,
					EntityContract.TABLE_NAME,
					EntityContract.COLUMN_NAME_HOME_ID, EntityContract.COLUMN_NAME_ENTITY_ID,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_CONTAINER_ID,
					EntityContract.TABLE_NAME,
					EntityContract.COLUMN_NAME_HOME_ID, EntityContract.COLUMN_NAME_ENTITY_ID);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
