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
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.IAction;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Database class for handling entity action data.
 */
public final class EntityActionDataSource extends ActionDataSource implements IActionDataSource<Action> {

    public EntityActionDataSource(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Stores a new {@link Action}.
     *
     * @param homeId    the ID of an home
     * @param container the {@link ActionContainer} where to store this action
     * @param action    the {@link Action} to store
     * @param order     the order of this action
     */
    @Override
    public final void create(long homeId, ActionContainer container, Action action, int order) {
        // Create the Action
        super.create(homeId, container, order);

        // Create values
        ContentValues values = new ContentValues();
        // Home, container and order form the key shared with the Action row written by
        // super.create; get() joins the two tables on exactly these three columns.
        // CONFLICT_REPLACE lets a second action with the same order overwrite the first.
        values.put("home_id", homeId);
        values.put("container_id", container.id);
        values.put("_order", order);
        values.put("entity_id", action.entity.id);
        values.put("function", action.index);
        values.put("value", action.value);

        // Insert into database
        db.insertWithOnConflict("EntityAction", "null", values, SQLiteDatabase.CONFLICT_REPLACE);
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
                "Action", "home_id", homeId,
                "Action", "container_id", container.id);

        // Create join query
        String tables = String.format(Locale.US, "%s LEFT OUTER JOIN %s ON (%s.%s IS %s.%s AND %s.%s IS %s.%s AND %s.%s IS %s.%s)",
                "EntityAction", "Action",
                "EntityAction", "home_id", "Action", "home_id",
                "EntityAction", "container_id", "Action", "container_id",
                "EntityAction", "_order", "Action", "_order");

        // The join starts from EntityAction, but the selection tests Action columns. An
        // EntityAction row without a matching Action row has NULL there, fails the IS test and is
        // not returned.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tables);

        // Perform query
        Cursor cursor = qb.query(db, null, selection, null, null, null, null);
        // Rows store only the entity id; each one is resolved back to an Entity through this
        // home's controller.
        Database database = ApplicationContext.getInstance().database;

        // Get home data controller
        HomeDataController homeDataController = new HomeDataController(database, homeId);

        // Keyed by _order, so a duplicate order keeps only the last row read. HashMap iteration
        // does not follow the order values.
        Map<Integer, IAction> actions = new HashMap<>();
        while (cursor.moveToNext()) {
            int order = cursor.getInt(cursor.getColumnIndexOrThrow("_order"));
            long entityId = cursor.getLong(cursor.getColumnIndexOrThrow("entity_id"));
            int function = cursor.getInt(cursor.getColumnIndexOrThrow("function"));
            int value = cursor.getInt(cursor.getColumnIndexOrThrow("value"));

            // Get entity
            Entity entity = homeDataController.getEntity(entityId);

            // Create action
            Action action = new Action(entity, function, value);

            actions.put(order, action);
        }

        cursor.close();
        return actions;
    }
}
