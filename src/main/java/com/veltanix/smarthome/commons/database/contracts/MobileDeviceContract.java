/*
 * Defines the MobileDevice table: a text uuid as the key and a required registration_id that no
 * two rows may share.
 */
package com.veltanix.smarthome.commons.database.contracts;

public final class MobileDeviceContract {

	public static final String TABLE_NAME = "MobileDevice";

	public static final String COLUMN_NAME_UUID = "uuid";
	public static final String COLUMN_NAME_REGISTRATION_ID = "registration_id";

	/**
	 * Inserting a second uuid with an existing registration_id fails on the UNIQUE constraint; the
	 * table has no foreign keys.
	 */
	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s TEXT NOT NULL, "
							+ "%s TEXT UNIQUE NOT NULL, "
							+ "PRIMARY KEY (%s))",
					TABLE_NAME,
					COLUMN_NAME_UUID,
					COLUMN_NAME_REGISTRATION_ID,
					COLUMN_NAME_UUID);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
