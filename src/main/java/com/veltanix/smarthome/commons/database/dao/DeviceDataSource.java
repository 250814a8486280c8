/*
 * Persists devices as an Entity row plus a Device row holding the type code, and reads them back
 * by joining Device to Entity on home_id and entity_id = device_id. The single, per-home and
 * per-container queries all feed their rows to parse. parse decodes the JSON info and groups
 * columns with Gson and uses the stored type to build the right Device object before filling in
 * its fields. The per-container query also joins Member and sorts by _order.
 */
package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.Devices;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DeviceDataSource extends EntityDataSource
{
    public DeviceDataSource(SQLiteDatabase database)
    {
        super(database);
    }

    public final void create(long homeId, Device device)
    {
        // The inherited entity insert runs first; the Device row then stores device.id and the
        // type code that parse later passes to Devices.createDevice.
        super.create(homeId, device);

        ContentValues deviceContentValues = new ContentValues();
        deviceContentValues.put("home_id", homeId);
        deviceContentValues.put("device_id", device.id);
        deviceContentValues.put("type", device.getType());

        db.insertWithOnConflict("Device", "null", deviceContentValues,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public final Device getDevice(long homeId, long deviceId)
    {
        String query = String.format(Locale.US, "%s.%s IS %d AND %s.%s IS %d",
                "Device", "home_id", homeId,
                "Device", "device_id", deviceId);

        String onCondition = String.format("(%s.%s IS %s.%s AND %s.%s IS %s.%s)",
                "Entity", "home_id", "Device", "home_id",
                "Entity", "entity_id", "Device", "device_id");

        String tables = String.format("%s LEFT OUTER JOIN %s ON %s",
                "Device", "Entity", onCondition);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tables);

        Cursor cursor = queryBuilder.query(db, null, query, null, null, null, null);
        Device device = null;
        // Only the first row is used; the result is null if no device has this id in the home.
        if (cursor.moveToFirst())
            device = parse(cursor);
        cursor.close();

        return device;
    }

    public final List<Device> getDevices(long homeId)
    {
        String query = String.format(Locale.US, "%s.%s IS %d", "Device", "home_id", homeId);

        String onCondition = String.format("(%s.%s IS %s.%s AND %s.%s IS %s.%s)",
                "Entity", "home_id", "Device", "home_id",
                "Entity", "entity_id", "Device", "device_id");

        String tables = String.format("%s LEFT OUTER JOIN %s ON %s",
                "Device", "Entity", onCondition);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tables);

        Cursor cursor = queryBuilder.query(db, null, query, null, null, null, null);

        List<Device> devices = new ArrayList<>();
        while (cursor.moveToNext())
            devices.add(parse(cursor));
        cursor.close();

        return devices;
    }

    public final List<Device> getDevices(long homeId, long containerId)
    {
        // container_id is unqualified, so it has to name exactly one column across the three
        // joined tables; only devices whose container_id equals containerId are returned.
        String query = String.format(Locale.US, "%s.%s IS %d AND %s IS %d", "Device",
                "home_id", homeId, "container_id", containerId);

        String onCondition1 = String.format("(%s.%s IS %s.%s AND %s.%s IS %s.%s)",
                "Entity", "home_id", "Device", "home_id",
                "Entity", "entity_id", "Device", "device_id");

        String onCondition2 = String.format("(%s.%s IS %s.%s AND %s.%s IS %s.%s)",
                "Entity", "home_id", "Member", "home_id",
                "Entity", "entity_id", "Member", "member_id");

        String tables = String.format("%s LEFT OUTER JOIN %s ON %s" +
                        "LEFT OUTER JOIN %s ON %s",
                "Device", "Entity", onCondition1,
                "Member", onCondition2);

        // Sorts ascending by _order, so devices come back in their stored position within the
        // container.
        String sort = String.format("%s %s", "_order", "ASC");

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tables);

        Cursor cursor = queryBuilder.query(db, null, query, null, null, null, sort);

        List<Device> devices = new ArrayList<>();
        while (cursor.moveToNext())
            devices.add(parse(cursor));
        cursor.close();

        return devices;
    }

    @SuppressWarnings("unchecked")
    private Device parse(Cursor cursor)
    {
        // The id is read from Device.device_id, which the left join always fills, rather than from
        // the entity table.
        long deviceId = cursor.getLong(cursor.getColumnIndexOrThrow("device_id"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        int dataVersion = cursor.getInt(cursor.getColumnIndexOrThrow("data_version"));
        int stateVersion = cursor.getInt(cursor.getColumnIndexOrThrow("state_version"));
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        String infoString = cursor.getString(cursor.getColumnIndexOrThrow("info"));
        int groupTag = cursor.getInt(cursor.getColumnIndexOrThrow("group_tag"));
        int groupTagType = cursor.getInt(cursor.getColumnIndexOrThrow("group_tag_type"));

        Integer maximumGroupSize = null;
        // group_capacity may be NULL. It then stays null instead of becoming 0, so a missing
        // capacity stays distinct from a capacity of zero.
        if (!cursor.isNull(cursor.getColumnIndex("group_capacity")))
            maximumGroupSize = cursor.getInt(cursor.getColumnIndexOrThrow("group_capacity"));

        String groupsString = cursor.getString(cursor.getColumnIndexOrThrow("groups"));
        boolean hidden = cursor.getInt(cursor.getColumnIndexOrThrow("hidden")) == 1;
        boolean disabled = cursor.getInt(cursor.getColumnIndexOrThrow("disabled")) == 1;
        int smdVersion = cursor.getInt(cursor.getColumnIndexOrThrow("smd_version"));
        long ieeeAddress = cursor.getLong(cursor.getColumnIndexOrThrow("ieee_address"));

        // TypeToken subclasses capture the generic List<Integer> and List<Long> types that Gson
        // needs. With a plain List, Gson would decode the numbers as Double.
        Type integerListClass = new TypeToken<List<Integer>>()
        {
        }.getType();
        // A NULL info column gives a null string, for which Gson.fromJson returns null, so info
        // becomes null rather than an empty list; the same holds for groups.
        List<Integer> info = new Gson().fromJson(infoString, integerListClass);

        Type longListClass = new TypeToken<List<Long>>()
        {
        }.getType();
        List<Long> groups = new Gson().fromJson(groupsString, longListClass);

        // The concrete subclass comes from the stored type code, and all the other fields are set
        // on it afterwards.
        Device device = Devices.createDevice(type);
        device.id = deviceId;
        device.setName(name);
        device.dataVersion = dataVersion;
        device.stateVersion = stateVersion;
        device.setInfo(info);
        device.groupId = groupTag;
        device.groupType = groupTagType;
        device.setMaximumGroupSize(maximumGroupSize);
        device.groups = groups;
        device.hidden = hidden;
        device.disabledInUi = disabled;
        device.smdVersion = smdVersion;
        device.ieeeAddress = ieeeAddress;

        return device;
    }
}
