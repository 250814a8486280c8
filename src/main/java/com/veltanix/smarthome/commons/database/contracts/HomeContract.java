/*
 * Defines the Home table, the root that every Entity row hangs off, holding location, energy
 * pricing and a set of version counters.
 */
package com.veltanix.smarthome.commons.database.contracts;

public final class HomeContract {

	public static final String TABLE_NAME = "Home";

	public static final String COLUMN_NAME_HOME_ID = "home_id";
	public static final String COLUMN_NAME_USER_ID = "user_id";
	public static final String COLUMN_NAME_GATEWAY_ID = "gateway_id";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_CITY = "city";
	public static final String COLUMN_NAME_COUNTRY = "country";
	public static final String COLUMN_NAME_LONGITUDE = "longitude";
	public static final String COLUMN_NAME_LATITUDE = "latitude";
	public static final String COLUMN_NAME_TIMEZONE = "timezone";
	public static final String COLUMN_NAME_IMPULSES_PER_KWH = "impulses_per_kwh";
	public static final String COLUMN_NAME_COST_PER_KWH = "cost_per_kwh";
	public static final String COLUMN_NAME_MAGIC_NUMBEER = "magic_number";
	public static final String COLUMN_NAME_GLOBAL_VERSION = "global_version";
	public static final String COLUMN_SETTINGS_VERSION = "settings_version";
	public static final String COLUMN_DEVICE_STATE_VERSION = "device_state_version";
	public static final String COLUMN_DEVICE_DATA_VERSION = "device_data_version";
	public static final String COLUMN_AREA_DATA_VERSION = "area_data_version";
	public static final String COLUMN_RULE_STATE_VERSION = "rule_state_version";
	public static final String COLUMN_RULE_DATA_VERSION = "rule_data_version";
	public static final String COLUMN_SCENE_DATA_VERSION = "scene_data_version";

	/**
	 * The key is home_id alone. user_id must match an Account._id and gateway_id a
	 * Gateway.mac_address. Both references cascade, so deleting the account or the gateway deletes
	 * the home and, through Entity, everything stored for it. gateway_id is also UNIQUE, so one
	 * gateway can serve at most one home. The placeholders must line up with the arguments in
	 * order: twenty column definitions come first, then the key and the two foreign keys.
	 * magic_number and the eight version columns are required integers. longitude, latitude and
	 * cost_per_kwh are DOUBLE, and impulses_per_kwh is an optional integer.
	 */
	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s INTEGER, "
							+ "%s INTEGER NOT NULL, "
							+ "%s TEXT UNIQUE NOT NULL, "
							+ "%s TEXT NOT NULL, "
							+ "%s TEXT, "
							+ "%s TEXT, "
							+ "%s DOUBLE, "
							+ "%s DOUBLE, "
							+ "%s TEXT, "
							+ "%s INT, "
							+ "%s DOUBLE, "
							+ "%s INT NOT NULL, "
							+ "%s INT NOT NULL, "
							+ "%s INT NOT NULL, "
							+ "%s INT NOT NULL, "
							+ "%s INT NOT NULL, "
							+ "%s INT NOT NULL, "
							+ "%s INT NOT NULL, "
							+ "%s INT NOT NULL, "
							+ "%s INT NOT NULL, "
							+ "PRIMARY KEY (%s), "
							+ "FOREIGN KEY (%s) REFERENCES %s (%s) ON DELETE CASCADE, "
							+ "FOREIGN KEY (%s) REFERENCES %s (%s) ON DELETE CASCADE)",
					TABLE_NAME,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_USER_ID,
					COLUMN_NAME_GATEWAY_ID,
					COLUMN_NAME_NAME,
					COLUMN_NAME_CITY,
					COLUMN_NAME_COUNTRY,
					COLUMN_NAME_LONGITUDE,
					COLUMN_NAME_LATITUDE,
					COLUMN_NAME_TIMEZONE,
					COLUMN_NAME_IMPULSES_PER_KWH,
					COLUMN_NAME_COST_PER_KWH,
					COLUMN_NAME_MAGIC_NUMBEER,
					COLUMN_NAME_GLOBAL_VERSION,
					COLUMN_SETTINGS_VERSION,
					COLUMN_DEVICE_STATE_VERSION,
					COLUMN_DEVICE_DATA_VERSION,
					COLUMN_AREA_DATA_VERSION,
					COLUMN_RULE_STATE_VERSION,
					COLUMN_RULE_DATA_VERSION,
					COLUMN_SCENE_DATA_VERSION,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_USER_ID,
					AccountContract.TABLE_NAME,
					AccountContract.COLUMN_NAME_ID,
					COLUMN_NAME_GATEWAY_ID,
					GatewayContract.TABLE_NAME,
					GatewayContract.COLUMN_MAC_ADDRESS);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
