/*
 * Holds a state change for one entity: its id, its list of state values and the version number
 * that tags the change. The message constructor takes the version from the message, chosen by the
 * entity's id range. The second constructor takes raw JSON and an explicit version for callers
 * that already know it.
 */
package com.veltanix.smarthome.commons.parsers.events;

import com.veltanix.smarthome.commons.models.EntityRange;
import com.veltanix.smarthome.commons.models.Version;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.parsers.json.JsonUtil;
import com.veltanix.smarthome.commons.parsers.json.objects.StateContainerJson;
import com.veltanix.smarthome.commons.parsers.json.objects.StateJson;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class StateUpdateEvent {

    public long id;
    public int version;
    public List<Long> states;

    public StateUpdateEvent(Message message) {
        StateContainerJson container = JsonUtil.getGsonInstance().fromJson(message.getDataAsJson(), StateContainerJson.class);
        StateJson state = container.getStateJson();

        // The id must be assigned before the switch below, because the switch classifies this
        // field.
        this.id = state.id;


        Version versions = message.getVersions();
        // The id range picks which counter applies: groups and devices share the device-state
        // version, and rules use the rule-state version. For example, an id in the RULE range with
        // ruleStateVersion 7 yields version 7.
        switch (EntityRange.rangeOf(id)) {
            case GROUP:
            case DEVICE:
                this.version = versions.deviceStateVersion;
                break;
            case RULE:
                this.version = versions.ruleStateVersion;
                break;
            // Ids in any other range, such as zones or scenes, get version 0.
            default:
                this.version = 0;
                break;
        }

        this.states = state.getStates();
    }

    // Parses the same StateContainerJson shape as the message constructor but takes the version as
    // given, with no lookup by id range.
    public StateUpdateEvent(String json, int version) {
        StateContainerJson container = JsonUtil.getGsonInstance().fromJson(json, StateContainerJson.class);
        StateJson state = container.getStateJson();

        this.id = state.id;
        this.version = version;
        this.states = state.getStates();
    }
}
