/*
 * Defines the Account table: an autoincrement integer id, an optional name, and an email and a
 * password that are both required, with email unique.
 */
package com.veltanix.smarthome.commons.database.contracts;

public final class AccountContract {

	public static final String TABLE_NAME = "Account";

	public static final String COLUMN_NAME_ID = "_id";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_EMAIL = "email";
	public static final String COLUMN_NAME_PASSWORD = "password";

	/**
	 * AUTOINCREMENT keeps ids of deleted accounts from being handed out again; Home.user_id points
	 * at _id and cascades from it.
	 */
	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s INTEGER PRIMARY KEY AUTOINCREMENT, "
							+ "%s TEXT, "
							+ "%s TEXT UNIQUE NOT NULL, "
							+ "%s TEXT NOT NULL)",
					TABLE_NAME,
					COLUMN_NAME_ID,
					COLUMN_NAME_NAME,
					COLUMN_NAME_EMAIL,
					COLUMN_NAME_PASSWORD);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
