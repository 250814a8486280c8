/*
 * Holds entities in a TreeMap keyed by id, so getEntities iterates in ascending id order, and
 * answers EntityProvider lookups from that map.
 */
package com.veltanix.smarthome.commons.models;

import com.veltanix.smarthome.commons.models.devices.Device;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class EntityContainer implements EntityProvider {

    public Map<Long, Entity> entities = new TreeMap<>();

    public final long getTemporaryId() {
        // Scans for the lowest unused id from MIN up to, but never including, MAX; returns -1 when
        // every id in that range is taken.
        for (long id = EntityRange.TEMPORARY.MIN; id < EntityRange.TEMPORARY.MAX; ++id) {
            if (!containsKey(id)) {
                return id;
            }
        }
        return -1;
    }

    // region EntityProvider members

    @Override
    public final Entity getEntity(final long id) {
        return entities.get(id);
    }

    @Override
    public final Area getArea(final long id) {
        return get(id, Area.class);
    }

    @Override
    public final Device getDevice(final long id) {
        return get(id, Device.class);
    }

    public final <T extends Entity> T get(final long id, final Class<T> tClass) {
        Entity entity = getEntity(id);
        if (entity != null) {
            try {
                // A wrong type prints a stack trace and returns null, the same result as an
                // unknown id.
                return tClass.cast(entity);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // endregion

    // region Java Map members

    public final Collection<Entity> getEntities() {
        return entities.values();
    }

    public final boolean containsKey(final long id) {
        return entities.containsKey(id);
    }

    public final void put(final long id, final Entity entity) {
        entities.put(id, entity);
    }

    // endregion

    // region Static members

    public static <T extends Entity> void filter(final List<T> entities, final List<Long> ids) {
        // Removes in place every entity whose id appears in ids. Ids [1, 2, 3] filtered by [2]
        // leave [1, 3]; the list's iterator must support remove.
        final Set<Long> idSet = new HashSet<>(ids);
        final Iterator<T> entityIterator = entities.iterator();
        while (entityIterator.hasNext()) {
            final Entity entity = entityIterator.next();
            if (idSet.contains(entity.id)) {
                entityIterator.remove();
            }
        }
    }

    // endregion
}
