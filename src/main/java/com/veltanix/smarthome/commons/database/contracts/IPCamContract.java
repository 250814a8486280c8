package com.veltanix.smarthome.commons.database.contracts;

/**
 * IP cameras of an account. user_id holds the account's email, not Account._id, so rows are not
 * removed with the account; a camera is identified by its id within the account.
 */
public final class IPCamContract {

	public static final String TABLE_NAME = "IPCamera";

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_USER_ID = "user_id";
	public static final String COLUMN_NAME_UID = "uid";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_USER = "user";
	public static final String COLUMN_NAME_PASSWORD = "password";
	public static final String COLUMN_NAME_MODEL = "model";
	public static final String COLUMN_NAME_NOTIFICATIONS = "notifications";

	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s INTEGER NOT NULL, "
							+ "%s TEXT NOT NULL, "
							+ "%s TEXT, "
							+ "%s TEXT, "
							+ "%s TEXT, "
							+ "%s TEXT, "
							+ "%s TEXT, "
							+ "%s INT, "
							+ "PRIMARY KEY (%s, %s))",
					TABLE_NAME,
					COLUMN_NAME_ID,
					COLUMN_NAME_USER_ID,
					COLUMN_NAME_UID,
					COLUMN_NAME_NAME,
					COLUMN_NAME_USER,
					COLUMN_NAME_PASSWORD,
					COLUMN_NAME_MODEL,
					COLUMN_NAME_NOTIFICATIONS,
					COLUMN_NAME_ID, COLUMN_NAME_USER_ID);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
