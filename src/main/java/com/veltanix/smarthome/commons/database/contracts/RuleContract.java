/*
 * Defines the Rule table, which stores a rule's settings for an entity of a home: whether it is
 * active, a poll interval, a cooldown, and its timers, time frames and conditions.
 */
package com.veltanix.smarthome.commons.database.contracts;

public final class RuleContract {

	public static final String TABLE_NAME = "Rule";

	/**
	 * home_id and rule_id together must match Entity's (home_id, entity_id), so a rule can only be
	 * stored for an existing entity and is deleted along with it.
	 */
	public static final String COLUMN_NAME_HOME_ID = "home_id";
	public static final String COLUMN_NAME_RULE_ID = "rule_id";
	/**
	 * active is declared BOOLEAN, which SQLite stores with numeric affinity as an integer.
	 */
	public static final String COLUMN_NAME_ACTIVE = "active";
	public static final String COLUMN_NAME_POLL_INTERVAL = "poll_interval";
	public static final String COLUMN_NAME_COOLDOWN = "cooldown";
	public static final String COLUMN_NAME_TIMERS = "timers";
	public static final String COLUMN_NAME_TIME_FRAMES= "time_frames";
	public static final String COLUMN_NAME_CONDITIONS = "conditions";

	/**
	 * rule_id is declared before home_id, but the key and foreign key are ordered (home_id,
	 * rule_id). Timers, time frames and conditions are kept as text, and every field may be null.
	 */
	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s INTEGER, "
							+ "%s INTEGER, "
							+ "%s BOOLEAN, "
							+ "%s INT, "
							+ "%s INT, "
							+ "%s TEXT, "
							+ "%s TEXT, "
							+ "%s TEXT, "
							+ "PRIMARY KEY (%s, %s), "
							+ "FOREIGN KEY (%s, %s) REFERENCES %s (%s, %s) ON DELETE CASCADE)",
					TABLE_NAME,
					COLUMN_NAME_RULE_ID,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_ACTIVE,
					COLUMN_NAME_POLL_INTERVAL,
					COLUMN_NAME_COOLDOWN,
					COLUMN_NAME_TIMERS,
					COLUMN_NAME_TIME_FRAMES,
					COLUMN_NAME_CONDITIONS,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_RULE_ID,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_RULE_ID,
					EntityContract.TABLE_NAME,
					EntityContract.COLUMN_NAME_HOME_ID, EntityContract.COLUMN_NAME_ENTITY_ID);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
