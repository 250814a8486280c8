/*
 * Wraps a state payload keyed "module", "group", "scene" or "scenario". getStateJson returns the
 * first non-null entry in that order, so a payload filling several keys yields only the module
 * state, and an empty one yields null.
 */
package com.veltanix.smarthome.commons.parsers.json.objects;

import com.google.gson.annotations.SerializedName;

public class StateContainerJson {

    @SerializedName("module")
    public StateJson moduleStates;

    @SerializedName("group")
    public StateJson groupStates;

    @SerializedName("scene")
    public StateJson sceneStates;

    @SerializedName("scenario")
    public StateJson ruleStates;

    public final StateJson getStateJson() {
        if (moduleStates != null) {
            return moduleStates;
        } else if (groupStates != null) {
            return groupStates;
        } else if (sceneStates != null) {
            return sceneStates;
        } else if (ruleStates != null) {
            return ruleStates;
        } else {
            return null;
        }
    }

}
