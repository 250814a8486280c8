/*
 * Models a zone as an entity that owns an ordered list of areas, with merge, copy, equality and a
 * Gson adapter. consume merges another zone into this one, and addArea and removeArea edit the
 * list; each of these posts the zone as a sticky event. A zone has no state, so a version update
 * only sets its data version, which comes from the area data counter. The adapter resolves room
 * ids through an EntityProvider when reading and writes the areas back as ids.
 */
package com.veltanix.smarthome.commons.models;

import android.support.annotation.NonNull;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.veltanix.smarthome.commons.parsers.json.adapters.SimpleAdapter;
import com.veltanix.smarthome.commons.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Zone extends Entity {
    public List<Area> areas = new ArrayList<>();

    public Zone() {
    }

    private Zone(Zone zone) {
        consume(zone);
    }

    @Override
    public final void consume(@NonNull Entity other) {
        super.consume(other);
        if (other instanceof Zone) {
            Zone zone = (Zone) other;

            // The merge has three steps: drop areas not equal to any in the other zone, append
            // copies of the ones missing here, then reorder to match the other zone. Areas already
            // present keep their own objects and are not refreshed. Example: here [A, B, C] and
            // other [C, D, A] give [A, C], then [A, C, D'], then sorted [C, D', A].
            areas.retainAll(zone.areas);
            List<Area> toAdd = new ArrayList<>(zone.areas);
            toAdd.removeAll(areas);
            for (Area area : toAdd) {
                areas.add(area.copy());
            }

            final List<Area> updated = zone.areas;
            // Areas are ordered by their position in the other zone's list, found with indexOf and
            // therefore with Area.equals; an area not found there would get -1 and sort to the
            // front.
            Comparator<Area> comparator = new Comparator<Area>() {
                @Override
                public int compare(Area lhs, Area rhs) {
                    int lhsIndex = updated.indexOf(lhs);
                    int rhsIndex = updated.indexOf(rhs);
                    if (lhsIndex < rhsIndex) {
                        return -1;
                    } else if (lhsIndex > rhsIndex) {
                        return 1;
                    }
                    return 0;
                }
            };
            Collections.sort(areas, comparator);

            // This class posts only when other is a Zone.
            post(this);
        }
    }

    @Override
    public final void update(@NonNull Version version) {
        updateData(version);
    }

    @Override
    public final void updateState(@NonNull Version version) {
        Log.e("Cannot update Zone version: it does not have a state!");
    }

    public final void addArea(Area area) {
        areas.add(area);
        // Sets the back-reference so the area knows its zone; removeArea leaves this field
        // unchanged.
        area.zone = this;
        post(this);
    }

    public final void removeArea(Area area) {
        // Removes the first area equal to the argument, and posts even when nothing was removed.
        areas.remove(area);
        post(this);
    }

    /**
     * Scans in list order and returns null when no area is visible, including when the zone is
     * empty.
     */
    public final Area getFirstVisibleArea() {
        for (Area child : areas) {
            if (child.isVisible()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public final void accept(@NonNull EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public final Zone copy() {
        // The private constructor runs consume on an empty zone, so the copy holds copies of every
        // area and posts itself once.
        return new Zone(this);
    }

    @Override
    public final boolean isEqualTo(Object other) {
        if (other instanceof Zone) {
            Zone zone = (Zone) other;
            // The comparison depends on order: the same areas in a different order are not equal.
            return super.isEqualTo(zone) && areasEqual(areas, zone.areas);
        }
        return false;
    }

    // Same size and pairwise isEqualTo in list order
    private static boolean areasEqual(List<Area> first, List<Area> second) {
        if (first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            if (!first.get(i).isEqualTo(second.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void updateData(@NonNull Version version) {
        dataVersion = version.areaDataVersion;
    }

    public static final class Adapter extends SimpleAdapter implements JsonDeserializer, JsonSerializer {
        private EntityProvider provider;

        public Adapter(EntityProvider provider) {
            this.provider = provider;
        }

        @Override
        public final Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            // Expects the zone object under a "zone" key, the same wrapper that serialize writes,
            // and returns null when that key is absent.
            JsonObject json = readWrappedJsonObject(element, "zone");
            if (json != null) {
                Zone zone = new Zone();
                zone.id = readLong(json, "id");
                zone.setName(readString(json, "name"));
                zone.dataVersion = readInt(json, "version");

                // Room ids are resolved through the provider, and unknown ids are logged and
                // skipped; addArea posts once for each area added.
                for (long id : readLongArray(json, "rooms", context)) {
                    Area area = provider.getArea(id);
                    if (area != null) {
                        zone.addArea(area);
                    } else {
                        Log.e(String.format(Locale.US, "Error %d: Unknown area %d (skipped)", 48, id));
                    }
                }

                JsonObject smdInfo = readJsonObject(json, "smd_info");
                if (smdInfo != null) {
                    zone.groupId = readInt(smdInfo, "group");
                    zone.groupType = readInt(smdInfo, "group-type");
                    zone.hidden = readBoolean(smdInfo, "hidden");
                    zone.disabledInUi = readBoolean(smdInfo, "disabled");
                    // When smd_version is present it is used; otherwise the inner "version" field
                    // is read, which is the key serialize writes.
                    zone.smdVersion = smdInfo.has("smd_version") ? readInt(smdInfo, "smd_version") : readInt(smdInfo, "version");
                }
                zone.post(zone);

                return zone;
            }
            return null;
        }

        @Override
        public final JsonElement serialize(Object model, Type type, JsonSerializationContext context) {
            Zone zone = (Zone) model;

            JsonObject smdInfo = new JsonObject();
            smdInfo.addProperty("group", zone.groupId);
            smdInfo.addProperty("group-type", zone.groupType);
            smdInfo.addProperty("hidden", zone.hidden);
            smdInfo.addProperty("disabled", zone.disabledInUi);
            smdInfo.addProperty("version", zone.smdVersion);

            JsonObject json = new JsonObject();
            // Temporary zones are written without an id.
            if (!zone.isTemporary()) {
                json.addProperty("id", zone.id);
            }
            json.addProperty("name", zone.getName());
            json.addProperty("version", zone.dataVersion);

            List<Long> children = new ArrayList<>(zone.areas.size());
            for (Entity child : zone.areas) {
                children.add(child.id);
            }
            json.add("rooms", context.serialize(children));

            json.add("smd_info", smdInfo);

            JsonObject wrapper = new JsonObject();
            wrapper.add("zone", json);
            return wrapper;
        }
    }
}
