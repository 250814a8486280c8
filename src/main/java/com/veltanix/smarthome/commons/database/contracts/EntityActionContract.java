/*
 * Defines the EntityAction table, which turns one Action step into a function and value aimed at a
 * particular entity of the same home.
 */
package com.veltanix.smarthome.commons.database.contracts;

public final class EntityActionContract {

	public static final String TABLE_NAME = "EntityAction";

	public static final String COLUMN_NAME_HOME_ID = "home_id";
	public static final String COLUMN_NAME_CONTAINER_ID = "container_id";
	public static final String COLUMN_NAME_ORDER = "_order";
	public static final String COLUMN_NAME_ENTITY_ID = "entity_id";
	public static final String COLUMN_NAME_FUNCTION = "function";
	public static final String COLUMN_NAME_VALUE = "value";

	/**
	 * Two foreign keys apply. The full key ties the row one-to-one to its Action step, so it goes
	 * when the step or the entity owning the step's container is deleted. entity_id is checked
	 * against Entity in the same home, so the row also goes when its target is deleted. For
	 * example, a step in container 5 that targets entity 9 disappears when either entity 5 or
	 * entity 9 of that home is deleted. GroupAction rows extend these rows by the same key.
	 */
	public static final String SQL_CREATE_TABLE =
			String.format("CREATE TABLE %s ("
							+ "%s INTEGER NOT NULL, "
							+ "%s INTEGER NOT NULL, "
							+ "%s INT NOT NULL, "
							+ "%s INTEGER NOT NULL, "
							+ "%s INT NOT NULL, "
							+ "%s INT NOT NULL, "
							+ "PRIMARY KEY (%s, %s, %s), "
							+ "FOREIGN KEY (%s, %s, %s) REFERENCES %s (%s, %s, %s) ON DELETE CASCADE, "
							+ "FOREIGN KEY (%s, %s) REFERENCES %s (%s, %s) ON DELETE CASCADE)",
					TABLE_NAME,
					COLUMN_NAME_HOME_ID,
					COLUMN_NAME_CONTAINER_ID,
					COLUMN_NAME_ORDER,
					COLUMN_NAME_ENTITY_ID,
					COLUMN_NAME_FUNCTION,
					COLUMN_NAME_VALUE,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_CONTAINER_ID, COLUMN_NAME_ORDER,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_CONTAINER_ID, COLUMN_NAME_ORDER,
					ActionContract.TABLE_NAME,
					ActionContract.COLUMN_NAME_HOME_ID,
					ActionContract.COLUMN_NAME_CONTAINER_ID,
					ActionContract.COLUMN_NAME_ORDER,
					COLUMN_NAME_HOME_ID, COLUMN_NAME_ENTITY_ID,
					EntityContract.TABLE_NAME,
					EntityContract.COLUMN_NAME_HOME_ID, EntityContract.COLUMN_NAME_ENTITY_ID);

	public static final String SQL_DELETE_TABLE =
			String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
}
