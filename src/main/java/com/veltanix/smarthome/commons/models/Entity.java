/*
 * Base type for every model, carrying an id, a name capped in UTF-8 bytes, version counters,
 * attributes and a sparse map of indexed states. equals and hashCode use the id alone, which lets
 * lists find copies, while isEqualTo also compares name, versions and states. consume copies
 * another entity's fields into this one, and subclasses extend it to merge their own members.
 * Components that subclasses attach are looked up by class. The nested Adapter picks the concrete
 * type from the JSON wrapper key when reading and from the runtime class when writing.
 */
package com.veltanix.smarthome.commons.models;

import android.support.v4.util.ObjectsCompat;

import com.calex.smarthome.R;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.parsers.json.Keys;
import com.veltanix.smarthome.commons.utils.Classes;
import com.veltanix.smarthome.commons.utils.StandardCharsets;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class Entity extends SimpleObservable implements Serializable, Comparable {

    public long id = 0;
    private String name;
    public int dataVersion;
    /**
     * Starts as 16 zeros, so indices 0 to 15 can be read or set without growing the list.
     */
    public List<Integer> info = new ArrayList<>(Collections.nCopies(16, 0));
    public int groupId, groupType;
    public int stateVersion;
    public boolean hidden;
    public boolean disabledInUi;
    public int smdVersion;
    public Integer maximumGroupSize;

    public long ieeeAddress;

    protected Set<Object> components = new HashSet<>();
    /**
     * The TreeMap keeps states sorted by index; an absent index means no state, which is what
     * hasState reports.
     */
    public Map<Integer, Long> states = new TreeMap<>();

    /**
     * The default is the immutable Collections.emptyList, so it must be replaced rather than added
     * to.
     */
    public List<Long> groups = Collections.emptyList();

    /**
     * For comparing entities by their names, so they can be sorted by name
     */
    @Override
    public int compareTo(Object o) {
        final Entity entity = (Entity) o;
        final String otherName = entity.getName();
        if (name == null || otherName == null) {
            // Null names sort first. null against "Lamp" gives -1, "Lamp" against null gives 1,
            // and two nulls give 0; otherwise case-sensitive String order applies.
            return name == null ? (otherName == null ? 0 : -1) : 1;
        }
        return name.compareTo(otherName);
    }

    public void update(final Version version) {
        updateData(version);
        updateState(version);
    }

    public final boolean isTemporary() {
        return EntityRange.TEMPORARY.contains(id);
    }

    public String getName() {
        return name;
    }

    public final void setName(final String name) {
        // The cap is 111 UTF-8 bytes, not characters. 111 ASCII letters pass, but 56 two-byte
        // letters (112 bytes) throw; null is allowed.
        if (name != null && name.getBytes(StandardCharsets.UTF_8).length > 111) {
            throw new IllegalArgumentException(String.format("Invalid name: %s", name));
        }
        this.name = name;
    }

    public void setInfo(final List<Integer> info) {
        this.info = info;
    }

    public abstract void accept(final EntityVisitor visitor);

    public abstract Entity copy();

    public int getIcon() {
        return R.drawable.icon_unknown;
    }

    public boolean isControllable() {
        return false;
    }

    protected final void addComponent(final Object component) {
        components.add(component);
    }

    @SafeVarargs
    public final <T> boolean has(final Class<T>... classes) {
        // With no classes given the loop never runs, and the result is true.
        for (int i = 0; i < classes.length; ++i) {
            if (get(classes[i]) == null) {
                return false;
            }
        }
        return true;
    }

    public final <T> T get(final Class<T> tClass) {
        // components is a HashSet, so when several components match, the one returned is not
        // fixed; null comes back when none match.
        for (final Object o : components) {
            if (tClass.isAssignableFrom(o.getClass())) {
                return tClass.cast(o);
            }
        }
        return null;
    }

    public final boolean hasState(final int index) {
        return getState(index) != null;
    }

    public final Long getState(final int index) {
        return states.get(index);
    }

    public final Long getState(final int index, final Long defaultValue) {
        if (hasState(index)) {
            return getState(index);
        } else {
            return defaultValue;
        }
    }

    public final void clearStates() {
        states.clear();
    }

    public final void putAll(final Map<Integer, Long> state) {
        states.putAll(state);
    }

    public final void setStates(final List<Long> newStates) {
        // Rebuilds states from list positions: [5, 7] becomes {0=5, 1=7}, and every older index is
        // dropped.
        states.clear();
        for (int i = 0; i < newStates.size(); ++i) {
            states.put(i, newStates.get(i));
        }
    }

    public final void setState(final int index, final int state) {
        states.put(index, (long) state);
    }

    public final void setState(final int index, final Long state) {
        // Null removes the index, so hasState then returns false instead of seeing a null entry.
        if (state == null) {
            states.remove(index);
        } else {
            states.put(index, state);
        }
    }

    public final boolean isVisible() {
        return !hidden;
    }

    public final void setMaximumGroupSize(final Integer maximumGroupSize) {
        // Clamps to 16: 20 becomes 16, 8 stays 8, and null stays null.
        this.maximumGroupSize = maximumGroupSize == null ? null : Math.min(maximumGroupSize, 16);
    }


    // region Java Object members

    public abstract void updateData(Version version);

    public abstract void updateState(Version version);

    public void consume(final Entity entity) {
        consumeEntityProperties(entity);
    }

    public final void consumeEntityProperties(final Entity entity) {
        consumeEntityData(entity);
        // States go into a new map, so later changes on either entity do not reach the other.
        states = new TreeMap<>(entity.states);
        stateVersion = entity.stateVersion;
    }

    public final void consumeEntityData(final Entity entity) {
        id = entity.id;
        setName(entity.getName());
        dataVersion = entity.dataVersion;
        setInfo(new ArrayList<>(entity.info));
        groupId = entity.groupId;
        groupType = entity.groupType;
        hidden = entity.hidden;
        disabledInUi = entity.disabledInUi;
        smdVersion = entity.smdVersion;
        ieeeAddress = entity.ieeeAddress;
        // groups is assigned the source's list object itself, while info is copied; components are
        // not touched here.
        groups = entity.groups;
        setMaximumGroupSize(entity.maximumGroupSize);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d (%s)", id, name);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Long) {
            final long another = (long) obj;
            return id == another;
        }
        if (obj instanceof Entity) {
            final Entity another = (Entity) obj;
            return id == another.id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(id);
    }

    public boolean isEqualTo(final Object obj) {
        if (obj instanceof Entity) {
            final Entity another = (Entity) obj;
            // Beyond the id, the name, both versions and the whole state map must match; this
            // entity's name must be non-null, because equals is called on it.
            return id == another.id && name.equals(another.name) && dataVersion == another.dataVersion && stateVersion == another.stateVersion && states.equals(another.states);
        }
        return false;
    }

    public static final class Adapter implements JsonDeserializer, JsonSerializer {

        /**
         * Insertion order is the order in which serialize tests classes, so the first match
         * decides the type written.
         */
        private Map<Class, Class> map = new LinkedHashMap<>();

        public Adapter() {
            map.put(Zone.class, Zone.class);
            map.put(Area.class, Area.class);
            map.put(Group.class, Group.class);
            map.put(Device.class, Device.class);
            map.put(Scene.class, Scene.class);
            map.put(Rule.class, Rule.class);
        }

        @Override
        public Entity deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            if (json instanceof JsonObject) {
                final JsonObject jsonObject = json.getAsJsonObject();
                // The first key in Keys.JSON_KEYS that is present and holds an object decides the
                // type. The whole wrapper, not the inner object, is passed on, and null comes back
                // when no key matches.
                for (String jsonKey : Keys.JSON_KEYS) {
                    if (jsonObject.has(jsonKey) && jsonObject.get(jsonKey) instanceof JsonObject) {
                        switch (jsonKey) {
                            case "zone":
                                return context.deserialize(json, Zone.class);
                            case "room":
                                return context.deserialize(json, Area.class);
                            case "group":
                                return context.deserialize(json, Group.class);
                            case "module":
                                return context.deserialize(json, Device.class);
                            case "scene":
                                return context.deserialize(json, Scene.class);
                            case "scenario":
                                return context.deserialize(json, Rule.class);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
            final Entity entity = (Entity) src;
            for (Class tClass : map.keySet()) {
                if (Classes.isAssignableFrom(entity, tClass)) {
                    // Passing the concrete class makes the context serialize the entity as that
                    // type; null is returned when no class matches.
                    return context.serialize(entity, map.get(tClass));
                }
            }
            return null;
        }
    }

    // endregion
}
