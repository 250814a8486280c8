package com.veltanix.smarthome.commons.parsers.json.objects;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class StateJson {

    /**
     * The id of the entity whose state updated.
     */
    public long id;

    public Integer function;

    public Long value;

    @SerializedName("functions")
    public List<Long> states = Collections.emptyList();

    @SerializedName("update_group_members")
    public Boolean updateMembers;

    /**
     * The new state(s) of the entity. With function 0 the single {@link #value} is returned,
     * otherwise the list of states.
     */
    public List<Long> getStates() {
        // For function 0 the list holds the single value, which may itself be null.
        return function != null && function == 0 ? Arrays.asList(value) : states;
    }

}
