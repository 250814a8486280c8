/*
 * Persists Zigbee groups as two rows that share a home ID and group ID: one in the shared Entity
 * table and one in Zigbee_Group. create writes the Entity row through the inherited method first,
 * then the Zigbee_Group row, and both inserts replace any existing row on conflict. getGroup and
 * getGhostGroups join Zigbee_Group to Entity on home_id and on entity_id = group_id. Each
 * resulting row goes to parse, which rebuilds a Group from the stored type through
 * Devices.createGroup. getGhostGroups also joins Member and keeps only groups whose container_id
 * comes out NULL.
 */
package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.devices.Devices;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Database class for handling {@link Group} data.
 */
public final class GroupDataSource extends EntityDataSource {

    public GroupDataSource(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Stores a new {@link Group}.
     *
     * @param group  the {@link Group} to store
     * @param homeId the ID of the home to store this group
     */
    public final void create(long homeId, Group group) {
        // Create the Entity
        super.create(homeId, group);

        // Create values
        ContentValues values = new ContentValues();
        // The key columns repeat homeId and group.id, so this row pairs with the Entity row just
        // written, where group.id is stored as entity_id; the read joins rely on that equality.
        values.put("home_id", homeId);
        values.put("group_id", group.id);
        // The stored type is what parse later hands to Devices.createGroup to choose the concrete
        // Group subclass.
        values.put("type", group.getType());

        // Insert into database
        db.insertWithOnConflict("Zigbee_Group", "null", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when no row matches; if several rows match, only the first one is parsed.
     */
    public final Group getGroup(long homeId, long groupId) {
        // Create selection query
        String selection = String.format(Locale.US, "%s.%s IS %d AND %s.%s IS %d",
                "Zigbee_Group", "home_id", homeId,
                "Zigbee_Group", "group_id", groupId);

        // Create join query
        String tables = String.format("%s LEFT OUTER JOIN %s ON (%s.%s IS %s.%s AND %s.%s IS %s.%s)",
                "Zigbee_Group", "Entity",
                "Entity", "home_id", "Zigbee_Group", "home_id",
                "Entity", "entity_id", "Zigbee_Group", "group_id");

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tables);

        // Perform query
        Cursor cursor = qb.query(db, null, selection, null, null, null, null);

        Group group = null;
        if (cursor.moveToFirst()) {
            group = parse(cursor);
        }
        cursor.close();

        return group;
    }

    /**
     * Counts only Zigbee_Group rows for this home, without touching Entity; the long count from
     * queryNumEntries is narrowed to int.
     */
    public final int getGroupCount(long homeId) {
        String query = String.format(Locale.US, "%s.%s IS %d", "Zigbee_Group", "home_id", homeId);
        return (int) DatabaseUtils.queryNumEntries(db, "Zigbee_Group", query);
    }

    /**
     * Lists the home's groups for which the Member join yields a NULL container_id, sorted by name
     * ascending; an empty list is returned when there are none.
     */
    public final List<Group> getGhostGroups(long homeId) {
        // Create selection query
        String selection = String.format(Locale.US, "%s.%s IS %d AND %s IS NULL",
                "Zigbee_Group", "home_id", homeId,
                "container_id");

        // Create join query
        String tables = String.format("%s LEFT OUTER JOIN %s ON (%s.%s IS %s.%s AND %s.%s IS %s.%s)" +
                        "LEFT OUTER JOIN %s ON (%s.%s IS %s.%s AND %s.%s IS %s.%s)",
                "Zigbee_Group", "Entity",
                "Entity", "home_id", "Zigbee_Group", "home_id",
                "Entity", "entity_id", "Zigbee_Group", "group_id",
                "Member",
                "Entity", "home_id", "Member", "home_id",
                "Entity", "entity_id", "Member", "member_id");

        String sortOrder = String.format("%s ASC", "name");

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tables);
        Cursor cursor = qb.query(db, null, selection, null, null, null, sortOrder);
        List<Group> groups = new ArrayList<>();

        // Values
        while (cursor.moveToNext()) {
            Group group = parse(cursor);
            groups.add(group);
        }

        cursor.close();
        return groups;
    }

    /**
     * Expects a row from the Zigbee_Group/Entity join; getColumnIndexOrThrow throws
     * IllegalArgumentException if any named column is absent from the cursor.
     */
    private Group parse(Cursor cursor) {
        // Fetch data
        long groupId = cursor.getLong(cursor.getColumnIndexOrThrow("group_id"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        int dataVersion = cursor.getInt(cursor.getColumnIndexOrThrow("data_version"));
        int stateVersion = cursor.getInt(cursor.getColumnIndexOrThrow("state_version"));
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        String infoField = cursor.getString(cursor.getColumnIndexOrThrow("info"));
        int groupTag = cursor.getInt(cursor.getColumnIndexOrThrow("group_tag"));
        int groupTagType = cursor.getInt(cursor.getColumnIndexOrThrow("group_tag_type"));
        // hidden and disabled are stored as integers, and only the value 1 reads back as true.
        boolean hidden = cursor.getInt(cursor.getColumnIndexOrThrow("hidden")) == 1;
        boolean disabled = cursor.getInt(cursor.getColumnIndexOrThrow("disabled")) == 1;
        int smdVersion = cursor.getInt(cursor.getColumnIndexOrThrow("smd_version"));

        // info is the JSON integer list written by EntityDataSource.createContentValues, decoded
        // back into a List<Integer>.
        List<Integer> info = new Gson().fromJson(infoField, new TypeToken<List<Integer>>() {
        }.getType());

        // Create group
        Group group = Devices.createGroup(type);
        group.id = groupId;
        group.setName(name);
        group.dataVersion = dataVersion;
        group.stateVersion = stateVersion;
        group.setInfo(info);
        group.groupId = groupTag;
        group.groupType = groupTagType;
        group.hidden = hidden;
        group.disabledInUi = disabled;
        group.smdVersion = smdVersion;
        return group;
    }
}
