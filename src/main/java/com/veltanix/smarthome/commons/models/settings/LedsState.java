/*
 * LED modes keyed by lowercase wire strings; parse maps a string back and returns null for unknown
 * input or null input.
 */
package com.veltanix.smarthome.commons.models.settings;

public enum LedsState {
    ON("on"),
    OFF("off"),
    DISCO("disco");

    public String value;

    LedsState(String value) {
        this.value = value;
    }

    public static LedsState parse(String value) {
        for (LedsState state : LedsState.values()) {
            if (state.value.equals(value)) {
                return state;
            }
        }
        return null;
    }
}
