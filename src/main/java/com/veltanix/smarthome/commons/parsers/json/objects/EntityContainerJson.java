/*
 * Wraps a payload that carries one entity under a key such as "room", "module" or "scenario".
 * getEntityJson returns the first non-null entry in the order zone, area, module, group, scene,
 * rule, or null if none is set.
 */
package com.veltanix.smarthome.commons.parsers.json.objects;

import com.google.gson.annotations.SerializedName;

public class EntityContainerJson {

    @SerializedName("room")
    public AreaJson area;

    public DeviceJson module;

    public GroupJson group;

    public SceneJson scene;

    @SerializedName("scenario")
    public RuleJson rule;

    public ZoneJson zone;

    public final EntityJson getEntityJson() {
        if (zone != null) {
            return zone;
        } else if (area != null) {
            return area;
        } else if (module != null) {
            return module;
        } else if (group != null) {
            return group;
        } else if (scene != null) {
            return scene;
        } else if (rule != null) {
            return rule;
        } else {
            return null;
        }
    }

}
