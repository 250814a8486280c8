package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.ActionContainer;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.GroupAction;
import com.veltanix.smarthome.commons.models.actions.IAction;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Database class for handling {@link GroupAction} data.
 */
public final class GroupActionDataSource extends ActionDataSource implements IActionDataSource {

    /**
     * The entity part of every group action is written through this source. A group action
     * therefore spans the Action, EntityAction and GroupAction rows.
     */
    private EntityActionDataSource entityActionDataSource;

    public GroupActionDataSource(SQLiteDatabase database, EntityActionDataSource entityActionDataSource) {
        super(database);
        this.entityActionDataSource = entityActionDataSource;
    }

    /**
     * Stores a new {@link GroupAction}.
     *
     * @param homeId    the ID of an home
     * @param container the {@link ActionContainer} where to store this action
     * @param o         the {@link GroupAction} to store
     * @param order     the order of this action
     */
    @Override
    public final void create(long homeId, ActionContainer container, Object o, int order) {
        // Any object that is not a GroupAction makes this cast throw ClassCastException.
        GroupAction action = (GroupAction) o;

        // Create the Action
        entityActionDataSource.create(homeId, container, action, order);

        // Create values
        ContentValues values = new ContentValues();
        // Uses the same home, container and order key as the EntityAction row written just above;
        // get() joins on it.
        values.put("home_id", homeId);
        values.put("container_id", container.id);
        values.put("_order", order);
        // The boolean is stored as 1 or 0, and get() treats only 1 as true.
        values.put("update_members", action.updateMembers);

        // Insert into database
        db.insertWithOnConflict("GroupAction", "null", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Gets all stored actions of an action container.
     *
     * @param homeId    the ID of an home
     * @param container the {@link ActionContainer} to check for
     * @return a Map with all the stored actions
     */
    @Override
    public final Map<Integer, IAction> get(long homeId, ActionContainer container) {
        // Create selection query
        String selection = String.format(Locale.US, "%s.%s IS %d AND %s.%s IS %d",
                "EntityAction", "home_id", homeId,
                "EntityAction", "container_id", container.id);

        // Create join query
        String tables = String.format(Locale.US, "%s LEFT OUTER JOIN %s ON (%s.%s IS %s.%s AND %s.%s IS %s.%s AND %s.%s IS %s.%s)",
                "GroupAction", "EntityAction",
                "GroupAction", "home_id", "EntityAction", "home_id",
                "GroupAction", "container_id", "EntityAction", "container_id",
                "GroupAction", "_order", "EntityAction", "_order");

        // The join starts from GroupAction and filters on EntityAction columns. Only orders with
        // both rows are returned.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tables);

        // Perform query
        Cursor cursor = qb.query(db, null, selection, null, null, null, null);
        Database database = ApplicationContext.getInstance().database;

        // Get home data controller
        HomeDataController homeDataController = new HomeDataController(database, homeId);

        // Keyed by _order, so a duplicate order keeps only the last row read.
        Map<Integer, IAction> actions = new HashMap<>();
        while (cursor.moveToNext()) {
            int order = cursor.getInt(cursor.getColumnIndexOrThrow("_order"));
            long entityId = cursor.getLong(cursor.getColumnIndexOrThrow("entity_id"));
            int function = cursor.getInt(cursor.getColumnIndexOrThrow("function"));
            int value = cursor.getInt(cursor.getColumnIndexOrThrow("value"));
            boolean updateMembers = cursor.getInt(cursor.getColumnIndexOrThrow("update_members")) == 1;

            // Get entity
            Entity entity = homeDataController.getEntity(entityId);

            // Create action
            GroupAction action = new GroupAction(entity, function, value, updateMembers);

            actions.put(order, action);
        }

        cursor.close();
        return actions;
    }
}
