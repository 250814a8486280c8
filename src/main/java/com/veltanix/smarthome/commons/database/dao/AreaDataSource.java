/*
 * Reads and writes areas, each stored as an Entity row plus an Area row keyed by home id and area
 * id. createArea writes both rows. The getters join Area to Entity on home_id and entity_id =
 * area_id, so the shared entity columns (name, versions, group tag, flags) come back with each
 * area, and parseArea maps one joined row to an Area. getAreaOfMember follows Member.container_id
 * to the area that holds a member.
 */
package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.veltanix.smarthome.commons.models.Area;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class AreaDataSource extends EntityDataSource
{
    public AreaDataSource(SQLiteDatabase database)
    {
        super(database);
    }

    public final void createArea(long homeId, Area area)
    {
        // The inherited create runs first; the Area row then reuses area.id as area_id so the
        // joins below can pair it with the entity row of the same home and id.
        create(homeId, area);

        ContentValues areaContentValues = new ContentValues();
        areaContentValues.put("area_id", area.id);
        areaContentValues.put("home_id", homeId);

        db.insertWithOnConflict("Area", "null", areaContentValues,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public final Area getArea(long homeId, long areaId)
    {
        // Both ids are formatted straight into the clause with Locale.US, so %d always yields
        // ASCII digits and no selection arguments are bound.
        String query = String.format(Locale.US, "%s.%s IS %d AND %s.%s IS %d", "Area",
                "home_id", homeId,
                "Area", "area_id", areaId);

        String onCondition = String.format("(%s.%s IS %s.%s AND %s.%s IS %s.%s)",
                "Entity", "home_id", "Area", "home_id",
                "Entity", "entity_id", "Area", "area_id");

        // LEFT OUTER JOIN keeps an Area row even without a matching Entity row; its entity columns
        // then come back as NULL.
        String tables = String.format("%s LEFT OUTER JOIN %s ON %s",
                "Area", "Entity", onCondition);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tables);

        Cursor cursor = queryBuilder.query(db, null, query, null, null, null, null);
        Area area = null;
        // Only the first row is read; null is returned when no area matches.
        if (cursor.moveToFirst())
            area = parseArea(cursor);
        cursor.close();

        return area;
    }

    public final List<Area> getAreas(long homeId)
    {
        String query = String.format(Locale.US, "%s.%s IS %d", "Area", "home_id", homeId);

        String onCondition = String.format("(%s.%s IS %s.%s AND %s.%s IS %s.%s)",
                "Entity", "home_id", "Area", "home_id",
                "Entity", "entity_id", "Area", "area_id");

        String tables = String.format("%s LEFT OUTER JOIN %s ON %s",
                "Area", "Entity", onCondition);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tables);

        Cursor cursor = null;
        List<Area> areas;
        // try/finally closes the cursor even if parsing throws.
        try
        {
            cursor = queryBuilder.query(db, null, query, null, null, null, null);
            areas = parseAreas(cursor);
        } finally
        {
            if (cursor != null)
                cursor.close();
        }

        return areas;
    }

    public final List<Long> getAreasById(long homeId)
    {
        String query = String.format(Locale.US, "%s.%s IS %d", "Area", "home_id", homeId);
        // Reads only the area_id column of the Area table with no join, so no entity data is
        // loaded and the ids come in the order SQLite returns them.
        Cursor cursor = db.query("Area", new String[]{"area_id"},
                query, null, null, null, null);

        List<Long> areaIds = new ArrayList<>();
        while (cursor.moveToNext())
            areaIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("area_id")));
        cursor.close();

        return areaIds;
    }

    public final int getAreaCount(long homeId)
    {
        String query = String.format(Locale.US, "%s.%s IS %d", "Area",
                "home_id", homeId);

        // queryNumEntries returns a long count of the matching Area rows, which the cast narrows
        // to int; a home with 12 areas gives 12.
        return (int) DatabaseUtils.queryNumEntries(db, "Area", query);
    }

    public final List<Area> getAreas(long homeId, long zoneId)
    {
        // container_id is left unqualified, so it must resolve to a single column among the joined
        // tables; a row is kept only when that column equals zoneId.
        String query = String.format(Locale.US, "%s.%s IS %d AND %s IS %d", "Area",
                "home_id", homeId, "container_id", zoneId);

        String onCondition1 = String.format("(%s.%s IS %s.%s AND %s.%s IS %s.%s)",
                "Entity", "home_id",
                "Area", "home_id",
                "Entity", "entity_id",
                "Area", "area_id");

        String onCondition2 = String.format("(%s.%s IS %s.%s AND %s.%s IS %s.%s)",
                "Entity", "home_id",
                "Member", "home_id",
                "Entity", "entity_id",
                "Member", "member_id");

        String tables = String.format(Locale.US, "%s LEFT OUTER JOIN %s ON %s LEFT OUTER JOIN %s ON %s",
                "Area", "Entity", onCondition1,
                "Member", onCondition2);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tables);

        Cursor cursor = null;
        List<Area> areas;
        try
        {
            // Rows are sorted by the _order column of the joined tables, which gives the areas in
            // their stored position.
            cursor = queryBuilder.query(db, null, query, null, null, null, "_order");
            areas = parseAreas(cursor);
        } finally
        {
            if (cursor != null)
                cursor.close();
        }

        return areas;
    }

    public final Area getAreaOfMember(long homeId, long memberId)
    {
        String query = String.format(Locale.US, "%s.%s IS %d AND %s.%s IS %d",
                "Member", "home_id", homeId,
                "Member", "member_id", memberId);

        String onCondition1 = String.format("(%s.%s IS %s.%s AND %s.%s IS %s.%s)",
                "Member", "home_id",
                "Area", "home_id",
                "Member", "container_id",
                "Area", "area_id");

        String onCondition2 = String.format("(%s.%s IS %s.%s AND %s.%s IS %s.%s)",
                "Entity", "home_id",
                "Area", "home_id",
                "Entity", "entity_id",
                "Area", "area_id");

        // The plain JOIN from Member to Area on container_id = area_id yields the area that holds
        // the member, and no row if the member's container has no Area row. Entity is then
        // left-joined on Area columns to supply the area's own name and flags.
        String tables = String.format(Locale.US, "%s JOIN %s ON %s LEFT OUTER JOIN %s ON %s",
                "Member", "Area", onCondition1,
                "Entity", onCondition2);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tables);

        Cursor cursor = null;
        Area area = null;
        try
        {
            cursor = queryBuilder.query(db, null, query, null, null, null, null);
            // Only the first joined row is parsed; the result stays null when the member is
            // missing or its container is not an area.
            if (cursor.moveToFirst())
                area = parseArea(cursor);
        } finally
        {
            if (cursor != null)
                cursor.close();
        }

        return area;
    }

    /**
     * Consumes the cursor from its current position to the end, so a freshly opened cursor yields
     * every row.
     */
    private static List<Area> parseAreas(Cursor cursor)
    {
        List<Area> areas = new ArrayList<>();
        while (cursor.moveToNext())
            areas.add(parseArea(cursor));

        return areas;
    }

    private static Area parseArea(Cursor cursor)
    {
        // The id comes from Area.area_id, not the entity table, so it is present even when the
        // left join found no entity row.
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("area_id"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        int dataVersion = cursor.getInt(cursor.getColumnIndexOrThrow("data_version"));
        int groupTag = cursor.getInt(cursor.getColumnIndexOrThrow("group_tag"));
        int groupTagType = cursor.getInt(cursor.getColumnIndexOrThrow("group_tag_type"));
        // Flags are stored as integers and only 1 counts as true; any other value reads as false.
        boolean hidden = cursor.getInt(cursor.getColumnIndexOrThrow("hidden")) == 1;
        boolean disabled = cursor.getInt(cursor.getColumnIndexOrThrow("disabled")) == 1;
        int smdVersion = cursor.getInt(cursor.getColumnIndexOrThrow("smd_version"));

        Area area = new Area();
        area.id = id;
        area.setName(name);
        area.dataVersion = dataVersion;
        area.groupId = groupTag;
        area.groupType = groupTagType;
        area.hidden = hidden;
        area.disabledInUi = disabled;
        area.smdVersion = smdVersion;

        return area;
    }

    public final void update(long homeId, Area area)
    {
        // Delegates to the inherited update; no Area-specific column is written.
        super.update(homeId, area);
    }
}
