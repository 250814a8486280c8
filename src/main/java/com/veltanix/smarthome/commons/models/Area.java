/*
 * Models a room whose members are devices and groups; each member's area field points back at the
 * room. Members enter and leave through visitors, so only Device and Group objects are stored, and
 * any other entity type is ignored without notice. consume merges another Area's member list into
 * this one in place, keeping the surviving member objects and taking the source's order. The
 * nested Adapter builds Areas from JSON "room" objects, resolving module ids through an
 * EntityProvider, and writes them back in the same shape.
 */
package com.veltanix.smarthome.commons.models;

import com.calex.smarthome.R;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.parsers.json.adapters.SimpleAdapter;
import com.veltanix.smarthome.commons.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Area extends Entity {

    public Zone zone;
    public List<Entity> entities = new ArrayList<>();

    /**
     * Backs add(Entity): double dispatch through accept selects the Device or Group overload,
     * which appends to the end and sets the back-reference.
     */
    private final transient EntityVisitor ADD_ENTITY_VISITOR = new EntityVisitor() {

        @Override
        public void visit(final Area area) {
            // Areas are not added as members of an Area.
        }

        @Override
        public void visit(final Device device) {
            Area.this.add(device);
        }

        @Override
        public void visit(final Group group) {
            Area.this.add(group);
        }

        @Override
        public void visit(final Rule rule) {
            // Rules are not added as members of an Area.
        }

        @Override
        public void visit(final Scene scene) {
            // Scenes are not added as members of an Area.
        }

        @Override
        public void visit(final Zone zone) {
            // Zones are not added as members of an Area.
        }
    };

    /**
     * Works like the add visitor but inserts at index 0, so the entity becomes the first member.
     */
    public final transient EntityVisitor ADD_FIRST_ENTITY_VISITOR = new EntityVisitor() {

        @Override
        public void visit(final Area area) {

        }

        @Override
        public void visit(final Device device) {
            entities.add(0, device);
            device.area = Area.this;
        }

        @Override
        public void visit(final Group group) {
            entities.add(0, group);
            group.area = Area.this;
        }

        @Override
        public void visit(final Rule rule) {

        }

        @Override
        public void visit(final Scene scene) {

        }

        @Override
        public void visit(final Zone zone) {

        }
    };

    /**
     * Backs removeMember(Entity) by dispatching to the Device or Group overload; nothing happens
     * for any other type.
     */
    private final transient EntityVisitor REMOVE_ENTITY_VISITOR = new EntityVisitor() {

        @Override
        public void visit(final Area area) {
            // Areas are not members of an Area.
        }

        @Override
        public void visit(final Device device) {
            Area.this.removeMember(device);
        }

        @Override
        public void visit(final Group group) {
            Area.this.removeMember(group);
        }

        @Override
        public void visit(final Rule rule) {
            // Rules are not members of an Area.
        }

        @Override
        public void visit(final Scene scene) {
            // Scenes are not members of an Area.
        }

        @Override
        public void visit(final Zone zone) {
            // Zones are not members of an Area.
        }
    };

    public Area() {
    }

    private Area(final Area original) {
        consume(original);
    }

    public final boolean isEmpty() {
        return entities.isEmpty();
    }


    // region Abstract inherited members

    @Override
    public final void update(final Version version) {
        // Areas carry no state, so update refreshes only the data version, unlike Entity.update,
        // which also calls updateState.
        updateData(version);
    }

    @Override
    public final void updateState(final Version version) {
        // Nothing is changed here; only an error is logged.
        Log.e("Cannot update Area version: it does not have a state!");
    }

    @Override
    public final void accept(final EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public final Area copy() {
        return new Area(this);
    }

    // endregion


    // region Areas

    public final void add(final Entity entity) {
        // The overload is chosen at compile time: a value typed as Entity goes through the
        // visitor, while a value typed as Device or Group calls its overload directly.
        entity.accept(ADD_ENTITY_VISITOR);
    }

    public final void add(final Device device) {
        entities.add(device);
        // Nothing checks for duplicates, so adding a member that is already present appends it a
        // second time.
        device.area = Area.this;
    }

    public final void add(final Group group) {
        entities.add(group);
        group.area = Area.this;
    }

    public final void addAll(final Collection<? extends Entity> entities) {
        for (final Entity entity : entities) {
            add(entity);
        }
    }

    public final boolean contains(final Entity entity) {
        return entities.contains(entity);
    }

    public final void removeMember(final Entity entity) {
        entity.accept(REMOVE_ENTITY_VISITOR);
    }

    public final void removeMember(final Device device) {
        // Removal matches by id through Entity.equals, so a different instance with the same id
        // removes the stored one; area is cleared on the argument passed in.
        device.area = null;
        entities.remove(device);
    }

    public final void removeMember(final Group group) {
        group.area = null;
        entities.remove(group);
    }

    /**
     * Compares only the sequence of ids. For example, [3, 5] against [5, 3] returns false at index
     * 0.
     */
    public final boolean equalsAreaOrder(final Area otherArea) {
        if (entities.size() != otherArea.entities.size()) {
            return false;
        }
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).id != otherArea.entities.get(i).id) {
                return false;
            }
        }
        return true;
    }

    // endregion


    // region Java Object members

    @Override
    public final void consume(final Entity entity) {
        super.consume(entity);
        if (entity instanceof Area) {
            final Area source = (Area) entity;
            entities.retainAll(source.entities); // Remove any entities from our list that don't exist in the source list.
            // Captured before new members are appended, so step 2 updates only the surviving
            // members; the appended copies already hold fresh data.
            final List<Entity> originalEntities = new ArrayList<>(entities);
            final List<Entity> newEntities = new ArrayList<>(source.entities);
            newEntities.removeAll(entities); // Keep only new entities
            for (final Entity e : newEntities) {
                // add(e.copy()) takes the Entity overload, so copies of anything other than a
                // Device or Group are dropped.
                add(e.copy());
            }

            // 1. Fix order by reference.
            final List<Entity> updated = source.entities;
            // Example: ours [A, B, C], source [C, D, A]. retainAll leaves [A, C], and D's copy is
            // appended, giving [A, C, D']. Sorting by source position (C 0, D' 1, A 2) yields [C,
            // D', A]. Lookups use Entity.equals, which compares ids, so the copy D' is found at
            // D's index.
            Collections.sort(entities, new Comparator<Entity>() {
                @Override
                public int compare(final Entity left, final Entity right) {
                    final int idxLeft = updated.indexOf(left);
                    final int idxRight = updated.indexOf(right);

                    if (idxLeft < idxRight) {
                        return -1;
                    } else if (idxLeft > idxRight) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            // 2. Update each entity in order.
            for (final Entity e : originalEntities) {
                final int idx = source.entities.indexOf(e); // Search data.
                if (idx != -1) {
                    e.consume(source.entities.get(idx)); // Consume data from the source Entity.
                }
            }
        }
    }

    @Override
    public final boolean isEqualTo(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Area) {
            final Area another = (Area) obj;
            if (entities.size() != another.entities.size()) {
                return false;
            }
            for (int i = 0; i < entities.size(); i++) {
                // Order matters here, unlike contains, and each pair is compared with isEqualTo,
                // so names, versions and states must match too.
                if (!entities.get(i).isEqualTo(another.entities.get(i))) {
                    return false;
                }
            }
            return super.isEqualTo(another);
        }
        return false;
    }

    // endregion


    // region Data members

    public static final class Adapter extends SimpleAdapter implements JsonDeserializer, JsonSerializer {

        private EntityProvider provider;

        public Adapter(final EntityProvider provider) {
            this.provider = provider;
        }

        @Override
        public Object deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            final JsonObject room = readWrappedJsonObject(json, "room");
            if (room != null) {

                final Area area = new Area();
                area.id = readLong(room, "id");
                area.setName(readString(room, "name"));
                area.dataVersion = readInt(room, "version");

                final long[] moduleIds = readLongArray(room, "modules", context);
                for (final long moduleId : moduleIds) {
                    // Ids resolve only against entities the provider already holds, so devices and
                    // groups must be loaded before areas. Unknown ids are logged and skipped, and
                    // resolved entities that are neither Device nor Group are ignored by add.
                    final Entity entity = provider.getEntity(moduleId);
                    if (entity != null) {
                        area.add(entity);
                    } else {
                        Log.e(String.format(Locale.US, "Error Area %d: Unknown device %d (skipped)", area.id, moduleId));
                    }
                }

                // smd_info is optional; when it is absent these fields keep their defaults.
                final JsonObject smdInfo = readJsonObject(room, "smd_info");
                if (smdInfo != null) {
                    area.groupId = readInt(smdInfo, "group");
                    area.groupType = readInt(smdInfo, "group-type");
                    area.hidden = readBoolean(smdInfo, "hidden");
                    area.disabledInUi = readBoolean(smdInfo, "disabled");
                    area.smdVersion = readInt(smdInfo, "smd_version");
                }

                return area;
            }

            // Input without a room object gives null instead of an exception.
            return null;
        }

        @Override
        public JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
            final Area area = (Area) src;

            final JsonObject smdInfo = new JsonObject();
            smdInfo.addProperty("group", area.groupId);
            smdInfo.addProperty("group-type", area.groupType);
            smdInfo.addProperty("hidden", area.hidden);
            smdInfo.addProperty("disabled", area.disabledInUi);
            smdInfo.addProperty("smd_version", area.smdVersion);

            final JsonObject room = new JsonObject();
            // Areas whose id lies in the temporary range are written without an id field.
            if (!area.isTemporary()) {
                room.addProperty("id", area.id);
            }
            room.addProperty("name", area.getName());
            room.addProperty("version", area.dataVersion);
            final List<Long> moduleIds = new ArrayList<>(area.entities.size());
            // Members are written as bare ids in list order, the same order in which deserialize
            // adds them back.
            for (final Entity e : area.entities) {
                moduleIds.add(e.id);
            }
            room.add("modules", context.serialize(moduleIds));
            room.add("smd_info", smdInfo);

            final JsonObject root = new JsonObject();
            root.add("room", room);
            return root;
        }

    }

    // endregion


    // region Inherited members


    @Override
    public final void updateData(final Version version) {
        // Only the data version comes from the Version; stateVersion is left as it was.
        dataVersion = version.areaDataVersion;
    }

    @Override
    public final int getIcon() {
        return R.drawable.tab_home_unselected;
    }

    // endregion
}
