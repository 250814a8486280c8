/*
 * Enumerates the selectable app themes, each with a numeric id and a display name, and resolves
 * stored ids back to themes.
 */
package com.veltanix.smarthome.commons.activities;

public enum  Theme {

    STATIC(0, "Static Theme"),
    ANDROID_LIGHT(16, "Android"),
    SMART_HOME_FLAME(32, "Smart Home"),
    SMART_HOME_FLAME_CONTRAST(33, "High contrast"),
    ;

    public int id;
    String name;

    Theme(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public final String toString() {
        return name;
    }

    /**
     * Looks up by id, not by ordinal: parse(33) gives SMART_HOME_FLAME_CONTRAST. An unknown id
     * such as 1 falls back to ANDROID_LIGHT, not to getDefault's theme.
     */
    public static Theme parse(int id) {
        for (Theme theme : values()) {
            if (theme.id == id) {
                return theme;
            }
        }
        return ANDROID_LIGHT;
    }

    public static Theme getDefault() {
        return SMART_HOME_FLAME;
    }
}
