package com.veltanix.smarthome.commons.database.contracts;

/**
 * Associates an account with the mobile devices (clients) it is used on. A pair is stored once;
 * rows are deleted with their account.
 */
public final class ClientContract {

	public static final String TABLE_NAME = "Association";

	public static final String COLUMN_NAME_UUID = "uuid";
	public static final String COLUMN_NAME_USER_ID = "user_id";

	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s TEXT NOT NULL, "
							+ "%s INTEGER NOT NULL, "
							+ "PRIMARY KEY (%s, %s), "
							+ "FOREIGN KEY (%s) REFERENCES %s (%s) ON DELETE CASCADE)",
					TABLE_NAME,
					COLUMN_NAME_UUID,
					COLUMN_NAME_USER_ID,
					COLUMN_NAME_UUID, COLUMN_NAME_USER_ID,
					COLUMN_NAME_USER_ID,
					AccountContract.TABLE_NAME,
					AccountContract.COLUMN_NAME_ID);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
