/*
 * Persists rules in the Rule table on top of the generic entity row that the parent class manages.
 * create and update first let the parent write the entity row, then serialize timers, time frames
 * and the condition tree to JSON through a ConditionParser built for the rule's home. Reads join
 * Rule with Entity on home and rule id, so one cursor row carries the rule's own columns together
 * with the shared entity fields such as name, versions, group tag and hidden flag, and parseRule
 * turns that row back into a Rule. getEmptyRules fills only the plain fields and parses no JSON.
 */
package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.parsers.json.ConditionParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class that extends {@link EntityDataSource}. Refer to the extended class for more information on how RuleDataSource class works.
 */
public final class RuleDataSource extends EntityDataSource {

	/** Constructor. */
	public RuleDataSource(SQLiteDatabase db) {
		super(db);
	}

	public final void create(long homeId, Rule rule) {
		// The entity row is written before the Rule row; every read here joins the two, and a rule
		// without its entity row reads back with NULL entity columns.
		super.create(homeId, rule);

		Database database = ApplicationContext.getInstance().database;

		// A new HomeDataController and ConditionParser are built for this home from the
		// application-wide database on each call; parseRule builds the same pair again to read the
		// JSON back.
		HomeDataController homeDataController = new HomeDataController(database, homeId);
		ConditionParser conditionParser = new ConditionParser(homeDataController);

		String timers = conditionParser.toJsonArray(rule.timers);
		String timeFrames = conditionParser.toJsonArray(rule.timeFrames);

		ContentValues values = new ContentValues();
		values.put("rule_id", rule.id);
		values.put("home_id", homeId);
		values.put("active", rule.active);
		values.put("poll_interval", rule.interval);
		values.put("cooldown", rule.cooldown);
		values.put("timers", timers);
		values.put("time_frames", timeFrames);

		// Store the condition tree only when it has content.
		ICondition root = rule.conditionTree.root;
		// When the root is null or empty, the conditions column is left out of the insert, so the
		// new row takes that column's default; parseRule adds no nodes when the JSON parses to
		// null.
		if (root != null && !root.isEmpty()) {
			String conditions = conditionParser.toJson(root);
			values.put("conditions", conditions);
		}

		db.insertWithOnConflict("Rule", "null", values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Retrieves a rule from the home.
	 *
	 * @param  homeId	The ID of the home.
	 * @param  ruleId	The ID of the rule to retrieve.
	 * @return The requested rule, or null if there is none.
	 */
	public final Rule getRule(long homeId, long ruleId) {
		// Columns are qualified with Rule because Entity has a home_id too; e.g. home 3 and rule
		// 12 give "Rule.home_id IS 3 AND Rule.rule_id IS 12".
		String where = String.format(Locale.US, "%s.%s IS %d AND %s.%s IS %d",
									 "Rule", "home_id", homeId,
									 "Rule", "rule_id", ruleId);

		// The LEFT OUTER JOIN keeps a Rule row even without a matching Entity row, whose columns
		// then read as NULL.
		String tables = String.format("%1$s LEFT OUTER JOIN %2$s ON (%2$s.%3$s IS %1$s.%4$s AND %2$s.%5$s IS %1$s.%6$s)",
									  "Rule", "Entity",
									  "home_id", "home_id",
									  "entity_id", "rule_id");

		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		qBuilder.setTables(tables);

		Cursor cursor = qBuilder.query(db, null, where, null, null, null, null);

		Rule rule = null;
		// Only the first matching row is read; with no match the method returns null.
		if (cursor.moveToFirst()) {
			rule = parseRule(cursor);
		}
		cursor.close();

		return rule;
	}

	/**
	 * Retrieves all rules from the given home.
	 *
	 * @param  homeId	The ID of the home.
	 * @return The list of rules.
	 */
	public final List<Rule> getRules(long homeId) {
		String where = String.format(Locale.US, "%s.%s IS %d",
									 "Rule", "home_id", homeId);

		String tables = String.format("%1$s LEFT OUTER JOIN %2$s ON (%2$s.%3$s IS %1$s.%4$s AND %2$s.%5$s IS %1$s.%6$s)",
									  "Rule", "Entity",
									  "home_id", "home_id",
									  "entity_id", "rule_id");

		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		qBuilder.setTables(tables);

		List<Rule> rules = null;
		Cursor cursor = null;

		// The finally block closes the cursor even if parsing throws; if the query itself throws,
		// the exception propagates, so a returned list is never null and is empty when the home
		// has no rules.
		try {
			cursor = qBuilder.query(db, null, where, null, null, null, null);
			rules = parseRules(cursor);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return rules;
	}

	/**
	 * Same as {@link #getRules(long)} but does not retrieve the hidden rules.
	 */
	public final List<Rule> getVisibleRules(long homeId) {
		// NOT hidden tests the joined Entity column; for a rule with no Entity row, hidden is NULL
		// and NOT NULL is NULL, so that rule is left out here although getRules returns it.
		String where = String.format(Locale.US, "%s.%s IS %d AND NOT %s",
									 "Rule", "home_id", homeId, "hidden");

		String tables = String.format("%1$s LEFT OUTER JOIN %2$s ON (%2$s.%3$s IS %1$s.%4$s AND %2$s.%5$s IS %1$s.%6$s)",
									  "Rule", "Entity",
									  "home_id", "home_id",
									  "entity_id", "rule_id");

		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		qBuilder.setTables(tables);

		List<Rule> rules = null;
		Cursor cursor = null;

		try {
			cursor = qBuilder.query(db, null, where, null, null, null, null);
			rules = parseRules(cursor);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return rules;
	}

	/**
	 * Same as {@link #getRules(long)} but only retrieves the security rules.
	 */
	public final List<Rule> getSecurityRules(long homeId) {
		// Keeps rules whose group_tag, taken from the joined Entity row, equals 240; like the
		// other queries, the cursor is closed in finally.
		String where = String.format(Locale.US, "%s.%s IS %d AND %s IS %d",
									 "Rule", "home_id", homeId,
									 "group_tag", 240);

		String tables = String.format("%1$s LEFT OUTER JOIN %2$s ON (%2$s.%3$s IS %1$s.%4$s AND %2$s.%5$s IS %1$s.%6$s)",
									  "Rule", "Entity",
									  "home_id", "home_id",
									  "entity_id", "rule_id");

		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		qBuilder.setTables(tables);

		List<Rule> rules = null;
		Cursor cursor = null;

		try {
			cursor = qBuilder.query(db, null, where, null, null, null, null);
			rules = parseRules(cursor);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return rules;
	}

	/**
	 * Walks the cursor from its current position to the end, so callers hand it a fresh cursor; an
	 * empty cursor gives an empty list.
	 */
	private static List<Rule> parseRules(Cursor cursor) {
		List<Rule> rules = new ArrayList<>();

		while (cursor.moveToNext()) {
			Rule rule = parseRule(cursor);
			rules.add(rule);
		}

		return rules;
	}

	private static Rule parseRule(Cursor cursor) {

		// Every column is looked up by name, so the join must expose each of them or
		// getColumnIndexOrThrow throws IllegalArgumentException.
		long homeId = cursor.getLong(cursor.getColumnIndexOrThrow("home_id"));
		long id = cursor.getLong(cursor.getColumnIndexOrThrow("rule_id"));
		String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		int dataVersion = cursor.getInt(cursor.getColumnIndexOrThrow("data_version"));
		int stateVersion = cursor.getInt(cursor.getColumnIndexOrThrow("state_version"));
		int activeField = cursor.getColumnIndexOrThrow("active");
		// active has three states: NULL stays null, 0 is false and any other number is true,
		// unlike hidden and disabled below, where only 1 means true.
		Boolean isActive = cursor.isNull(activeField) ? null: (cursor.getInt(activeField) != 0);
		int interval = cursor.getInt(cursor.getColumnIndexOrThrow("poll_interval"));
		int cooldown = cursor.getInt(cursor.getColumnIndexOrThrow("cooldown"));
		String timersJson = cursor.getString(cursor.getColumnIndexOrThrow("timers"));
		String timeFramesJson = cursor.getString(cursor.getColumnIndexOrThrow("time_frames"));
		String conditionsJson = cursor.getString(cursor.getColumnIndexOrThrow("conditions"));
		int groupId = cursor.getInt(cursor.getColumnIndexOrThrow("group_tag"));
		int groupTagType = cursor.getInt(cursor.getColumnIndexOrThrow("group_tag_type"));
		boolean hidden = cursor.getInt(cursor.getColumnIndexOrThrow("hidden")) == 1;
		boolean disabled = cursor.getInt(cursor.getColumnIndexOrThrow("disabled")) == 1;
		int smdVersion = cursor.getInt(cursor.getColumnIndexOrThrow("smd_version"));

		// Parse the stored JSON into timers, time frames and conditions.
		Database database = ApplicationContext.getInstance().database;

		// The parser is built for the home id read from this row, so each row gets its own
		// HomeDataController and ConditionParser.
		HomeDataController homeDataController = new HomeDataController(database, homeId);
		ConditionParser conditionParser = new ConditionParser(homeDataController);
		// The .type values from ConditionParser.TimersType and ConditionParser.TimeFramesType give
		// the target list types. A null JSON column makes Gson return null, so timers or time frames
		// end up null.
		List<Timer> timers = conditionParser.gson.fromJson(timersJson, new ConditionParser.TimersType(conditionParser).type);
		List<TimeFrame> timeFrames = conditionParser.gson.fromJson(timeFramesJson, new ConditionParser.TimeFramesType(conditionParser).type);
		// The condition JSON holds a single ICondition root; parsing a null column yields null
		// here, just as it does for timers and time frames.
		ICondition condition = conditionParser.gson.fromJson(conditionsJson, ICondition.class);

		Rule rule = new Rule();
		rule.id = id;
		rule.setName(name);
		rule.dataVersion = dataVersion;
		rule.stateVersion = stateVersion;
		rule.active = isActive;
		rule.interval = interval;
		rule.cooldown = cooldown;
		rule.timers = timers;
		rule.timeFrames = timeFrames;
		// Trigger nodes are added before condition nodes, and a rule with no stored conditions
		// gets neither.
		if (condition != null) {
			rule.addAll(condition.getNodes(ICondition.IS_TRIGGER));
			rule.addAll(condition.getNodes(ICondition.IS_CONDITION));
		}
		rule.groupId = groupId;
		rule.groupType = groupTagType;
		rule.hidden = hidden;
		rule.disabledInUi = disabled;
		rule.smdVersion = smdVersion;

		return rule;
	}

	/**
	 * Same as {@link #getVisibleRules(long)} but without parsing the timers, time frames and conditions.
	 */
	public final List<Rule> getEmptyRules(long homeId) {
		String where = String.format(Locale.US, "%s.%s IS %d AND NOT %s",
									 "Rule", "home_id", homeId, "hidden");

		String tables = String.format("%1$s LEFT OUTER JOIN %2$s ON (%2$s.%3$s IS %1$s.%4$s AND %2$s.%5$s IS %1$s.%6$s)",
									  "Rule", "Entity",
									  "home_id", "home_id",
									  "entity_id", "rule_id");

		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		qBuilder.setTables(tables);

		Cursor cursor = qBuilder.query(db, null, where, null, null, null, null);
		List<Rule> rules = new ArrayList<>();

		// Timers, time frames, conditions and smdVersion are not read or set, so no
		// ConditionParser is built for any row; the filter matches getVisibleRules.
		while (cursor.moveToNext()) {
			// Get rule params.
			long id = cursor.getLong(cursor.getColumnIndexOrThrow("rule_id"));
			String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			int dataVersion = cursor.getInt(cursor.getColumnIndexOrThrow("data_version"));
			int stateVersion = cursor.getInt(cursor.getColumnIndexOrThrow("state_version"));
			int activeField = cursor.getColumnIndexOrThrow("active");
			Boolean isActive = cursor.isNull(activeField) ? null: (cursor.getInt(activeField) != 0);
			int interval = cursor.getInt(cursor.getColumnIndexOrThrow("poll_interval"));
			int cooldown = cursor.getInt(cursor.getColumnIndexOrThrow("cooldown"));
			int groupId = cursor.getInt(cursor.getColumnIndexOrThrow("group_tag"));
			int groupTagType = cursor.getInt(cursor.getColumnIndexOrThrow("group_tag_type"));
			boolean hidden = cursor.getInt(cursor.getColumnIndexOrThrow("hidden")) == 1;
			boolean disabled = cursor.getInt(cursor.getColumnIndexOrThrow("disabled")) == 1;

			Rule rule = new Rule();
			rule.id = id;
			rule.setName(name);
			rule.dataVersion = dataVersion;
			rule.stateVersion = stateVersion;
			rule.active = isActive;
			rule.interval = interval;
			rule.cooldown = cooldown;
			rule.groupId = groupId;
			rule.groupType = groupTagType;
			rule.hidden = hidden;
			rule.disabledInUi = disabled;

			rules.add(rule);
		}
		cursor.close();

		return rules;
	}

	/**
	 * Unlike create, update always writes the conditions column from the root, even when the tree
	 * is empty, and takes the active flag from isActive() instead of the active field.
	 */
	public final void update(long homeId, Rule rule) {
		super.update(homeId, rule);

		Database database = ApplicationContext.getInstance().database;

		HomeDataController homeDataController = new HomeDataController(database, homeId);
		ConditionParser conditionParser = new ConditionParser(homeDataController);

		String timers = conditionParser.toJsonArray(rule.timers);
		String timeFrames = conditionParser.toJsonArray(rule.timeFrames);
		String conditions = conditionParser.toJson(rule.conditionTree.root);

		ContentValues values = new ContentValues();
		values.put("rule_id", rule.id);
		values.put("home_id", homeId);

		values.put("active", rule.isActive());
		values.put("poll_interval", rule.interval);
		values.put("cooldown", rule.cooldown);
		values.put("timers", timers);
		values.put("time_frames", timeFrames);
		values.put("conditions", conditions);

		// db.update only changes a row that already matches the home and rule id; if none exists,
		// no Rule row is written.
		String where = String.format(Locale.US, "%s IS %d AND %s IS %d", "home_id", homeId, "rule_id", rule.id);

		db.update("Rule", values, where, null);
	}

}
