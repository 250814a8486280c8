/*
 * Defines the Gateway table, keyed by its text MAC address, which Home.gateway_id refers to.
 */
package com.veltanix.smarthome.commons.database.contracts;

public final class GatewayContract {

	public static final String TABLE_NAME = "Gateway";

	public static final String COLUMN_MAC_ADDRESS = "mac_address";
	public static final String COLUMN_VERSION = "version";
	public static final String COLUMN_AES_KEY = "aes_key";
	public static final String COLUMN_LEDS = "leds";

	/**
	 * aes_key is a required BLOB, while version and leds are optional text; deleting a gateway
	 * cascades to the home that references it.
	 */
	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s TEXT NOT NULL, "
							+ "%s TEXT, "
							+ "%s BLOB NOT NULL, "
							+ "%s TEXT, "
							+ "PRIMARY KEY (%s))",
					TABLE_NAME,
					COLUMN_MAC_ADDRESS,
					COLUMN_VERSION,
					COLUMN_AES_KEY,
					COLUMN_LEDS,
					COLUMN_MAC_ADDRESS);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
