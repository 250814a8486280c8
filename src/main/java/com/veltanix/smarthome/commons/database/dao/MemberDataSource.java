package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.Zone;
import com.veltanix.smarthome.commons.models.devices.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Data source class used to execute actions on the "Member" table of the database.
 */
public final class MemberDataSource extends AbstractDataSource {

	/**
	 * Constructor.
	 *
	 * @param db	The open database.
	 */
	public MemberDataSource(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Inserts a new entity membership in the database.
	 *
	 * @param homeId	The ID of the home to which the entity and the container belong.
	 * @param entity	The entity that will be added to the container.
	 * @param area		The area where the entity will be added.
	 */
	public final void create(long homeId, Entity entity, Area area) {
		// The order is the entity's position in area.entities. indexOf returns -1 when the entity
		// is not in the list, and that -1 is stored unchanged.
		create(homeId, entity, area, area.entities.indexOf(entity));
	}

	/**
	 * Inserts a new entity membership in the database.
	 *
	 * @param homeId	The ID of the home to which the entity and the container belong.
	 * @param device	The device that will be added to the group.
	 * @param group		The group where the device will be added.
	 */
	public final void create(long homeId, Device device, Group group) {
		create(homeId, device, group, group.indexOf(device));
	}

	/**
	 * Inserts a new entity membership in the database.
	 *
	 * @param homeId	The ID of the home to which the entity and the container belong.
	 * @param area		The area that will be added to the zone.
	 * @param zone		The zone where the area will be added.
	 */
	public final void create(long homeId, Area area, Zone zone) {
		create(homeId, area, zone, zone.areas.indexOf(area));
	}

	/**
	 * Internal implementation of the method that inserts a new entity membership in the database.
	 *
	 * @param homeId		The ID of the home to which the entity and the container belong.
	 * @param entity		The entity that will be added to the container.
	 * @param container		The container where the entity will be added.
	 * @param order			The order with which the entity appears in the container.
	 */
	private void create(long homeId, Entity entity, Entity container, int order) {
		ContentValues values = new ContentValues();

		values.put("home_id", homeId);
		values.put("member_id", entity.id);
		values.put("container_id", container.id);
		values.put("_order", order);

		// A row that clashes on a unique key is replaced, so re-adding an existing membership
		// rewrites its order instead of failing.
		db.insertWithOnConflict("Member", "null", values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Retrieves the IDs of the direct entity members of a container.
	 *
	 * @param  homeId		The ID of the home.
	 * @param  containerId	The ID of the container.
	 * @return The list of IDs of the entities that are members of the container.
	 */
	public final List<Long> getMembers(long homeId, long containerId) {
		// The hidden flag comes from the joined Entity row. A member with no Entity row gets a
		// null hidden value, NOT null is null, and so that member is left out. Locale.US keeps the
		// %d digits plain ASCII.
		String where = String.format(Locale.US, "%1$s.%2$s IS %3$d AND %1$s.%4$s IS %5$d AND NOT %6$s",
									 "Member",
									 "home_id", homeId,
									 "container_id", containerId,
									 "hidden");

		// The join matches home_id as well as member_id, so an Entity row from another home that
		// shares the id is not picked up.
		String tables = String.format(Locale.US, "%1$s LEFT OUTER JOIN %2$s ON (%1$s.%3$s IS %2$s.%4$s AND %1$s.%5$s IS %2$s.%6$s)",
									  "Member", "Entity",
									  "home_id", "home_id",
									  "member_id", "entity_id");

		// Ascending _order returns the members in their position within the container.
		String orderBy = String.format("%s ASC", "_order");

		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		qBuilder.setTables(tables);

		Cursor cursor = qBuilder.query(db, null, where, null, null, null, orderBy);
		List<Long> members = new ArrayList<>();

		while (cursor.moveToNext()) {
			members.add(parse(cursor));
		}
		cursor.close();

		return members;
	}

	/**
	 * Same as {@link #getMembers(long, long)} but does not only retrieve the visible entities.
	 */
	public final List<Long> getAllMembers(long homeId, long containerId) {
		// There is no hidden filter here, so hidden members and members without an Entity row are
		// both returned.
		String where = String.format(Locale.US, "%1$s.%2$s IS %3$d AND %1$s.%4$s IS %5$d",
									 "Member",
									 "home_id", homeId,
									 "container_id", containerId);

		String tables = String.format(Locale.US, "%1$s LEFT OUTER JOIN %2$s ON (%1$s.%3$s IS %2$s.%4$s AND %1$s.%5$s IS %2$s.%6$s)",
									  "Member", "Entity",
									  "home_id", "home_id",
									  "member_id", "entity_id");

		String orderBy = String.format("%s ASC", "_order");

		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		qBuilder.setTables(tables);

		Cursor cursor = qBuilder.query(db, null, where, null, null, null, orderBy);
		List<Long> members = new ArrayList<>();

		while (cursor.moveToNext()) {
			members.add(parse(cursor));
		}
		cursor.close();

		return members;
	}

	private static long parse(Cursor cursor) {
		return cursor.getLong(cursor.getColumnIndexOrThrow("member_id"));
	}

	/**
	 * Updates the container of an entity in the database.
	 *
	 * @param homeId	The ID of the home to which the entity and the container belong.
	 * @param entity	The entity whose container will be updated.
	 * @param area		The updated container that the entity will then be in.
	 */
	public final void update(long homeId, Entity entity, Area area) {
		update(homeId, entity, area, area.entities.indexOf(entity));
	}

	/**
	 * Updates the container of an entity in the database.
	 *
	 * @param homeId		The ID of the home to which the entity and the container belong.
	 * @param entity		The entity whose container will be updated.
	 * @param container		The updated container that the entity will then be in.
	 * @param order			The order with which the entity appears in its container.
	 */
	public final void update(long homeId, Entity entity, Entity container, int order) {
		// Rows are matched on the same container_id that is then written. Only an existing
		// membership in this container changes, and nothing happens if the entity is not in it
		// yet.
		String where = String.format(Locale.US, "%s IS %d AND %s IS %d AND %s IS %d",
									 "home_id", homeId,
									 "member_id", entity.id,
									 "container_id", container.id);

		ContentValues values = new ContentValues();
		values.put("container_id", container.id);
		values.put("_order", order); // Update order too, and it has the same effect as an insertion.

		// If the new values clash with another row's unique key, that other row is removed and
		// this one is kept.
		db.updateWithOnConflict("Member", values, where, null, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Removes the membership relation of an entity with a container from the database.
	 *
	 * @param homeId		The ID of the home.
	 * @param entityId		The ID of the entity whose membership relation will be deleted.
	 * @param containerId	The ID of the container, i.e. the container from which the entity will be removed.
	 */
	public final void delete(long homeId, long entityId, long containerId) {
		String where = String.format(Locale.US, "%s IS %d AND %s IS %d AND %s IS %d",
									 "home_id", homeId,
									 "member_id", entityId,
									 "container_id", containerId);

		db.delete("Member", where, null);
	}

	/**
	 * Removes the entity members of a container from the database.
	 *
	 * @param homeId		The ID of the home.
	 * @param containerId	The ID of the container that gets emptied.
	 */
	public final void delete(long homeId, long containerId) {
		// This removes only the rows where this id is the container_id. Rows where the container
		// is itself a member of something else stay.
		String where = String.format(Locale.US, "%s IS %d AND %s IS %d",
									 "home_id", homeId,
									 "container_id", containerId);

		db.delete("Member", where, null);
	}

}
