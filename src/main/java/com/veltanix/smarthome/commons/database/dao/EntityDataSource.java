package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.veltanix.smarthome.commons.models.Entity;

import java.util.Locale;

/**
 * Database class for handling {@link Entity} data.
 */
public class EntityDataSource extends AbstractDataSource {

    public EntityDataSource(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Stores a new {@link Entity}.
     *
     * @param homeId the ID of the home to store this entity
     * @param entity the {@link Entity} to store
     */
    protected final void create(long homeId, Entity entity) {
        // Create values
        ContentValues values = createContentValues(entity);
        // entity_id and home_id are added only on insert. update() reuses createContentValues
        // without them, so the key columns are never rewritten.
        values.put("entity_id", entity.id);
        values.put("home_id", homeId);

        // Insert into database
        db.insertWithOnConflict("Entity", "null", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores a updated {@link Entity}.
     *
     * @param homeId the ID of the home to update
     * @param entity the {@link Entity} to update
     */
    public final void update(long homeId, Entity entity) {
        ContentValues values = createContentValues(entity);

        // Ids are formatted straight into the SQL. Locale.US keeps %d as plain ASCII digits
        // whatever the device locale.
        String whereClause = String.format(Locale.US, "%s IS %d AND %s IS %d", "home_id", homeId, "entity_id", entity.id);

        db.update("Entity", values, whereClause, null);
    }

    /**
     * Writes only state_version and leaves name, data_version and the JSON columns as they are.
     */
    public final void updateStateVersion(long homeId, long entityId, int stateVersion) {
        ContentValues values = new ContentValues();
        values.put("state_version", stateVersion);

        String whereClause = String.format(Locale.US, "%s IS %d AND %s IS %d", "home_id", homeId, "entity_id", entityId);

        db.update("Entity", values, whereClause, null);
    }

    /**
     * Create {@link ContentValues} from an {@link Entity}.
     *
     * @param entity the entity to generate values from
     * @return the {@link ContentValues}
     */
    private static ContentValues createContentValues(Entity entity) {
        // info and groups are stored as JSON text. GroupDataSource reads info back as a
        // List<Integer>, so its shape must stay compatible.
        String info = new Gson().toJson(entity.info);
        String groups = new Gson().toJson(entity.groups);

        ContentValues values = new ContentValues();
        values.put("name", entity.getName());
        values.put("data_version", entity.dataVersion);
        values.put("state_version", entity.stateVersion);
        values.put("info", info);
        values.put("group_tag", entity.groupId);
        values.put("group_tag_type", entity.groupType);
        values.put("group_capacity", entity.maximumGroupSize);
        values.put("groups", groups);
        values.put("hidden", entity.hidden);
        values.put("disabled", entity.disabledInUi);
        values.put("smd_version", entity.smdVersion);
        values.put("ieee_address", entity.ieeeAddress);
        return values;
    }

    /**
     * The name is always written together with data_version, so a rename also records the entity's
     * data version.
     */
    public final void updateName(long homeId, Entity entity) {
        ContentValues values = new ContentValues();
        values.put("name", entity.getName());
        values.put("data_version", entity.dataVersion);

        String whereClause = String.format(Locale.US, "%s IS %d AND %s IS %d", "home_id", homeId, "entity_id", entity.id);

        db.update("Entity", values, whereClause, null);
    }

    /**
     * Deletes a stored entity.
     *
     * @param homeId   the ID of the home to remove from
     * @param entityId the ID of the entity to remove
     */
    public final void delete(long homeId, long entityId) {
        // Removes only the Entity row. Zigbee_Group and action rows keyed on the same ids are not
        // deleted here.
        String whereClause = String.format(Locale.US, "%s IS %d AND %s IS %d", "home_id", homeId, "entity_id", entityId);
        db.delete("Entity", whereClause, null);
    }
}
