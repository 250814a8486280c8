/*
 * Holds eight separate version counters: one global counter, plus one each for settings, device
 * state, device data, areas, rule state, rule data and scenes. Each setter throws
 * IllegalArgumentException for a value below zero or above Bytes.MAX_VALUE_U_INT_16. The fields
 * are public, though, so assigning them directly skips that check. Models read the counter for
 * their own kind; Zone, for example, takes areaDataVersion as its data version.
 */
package com.veltanix.smarthome.commons.models;

import com.veltanix.smarthome.commons.utils.Bytes;

import java.io.Serializable;
import java.util.Locale;

public final class Version implements Serializable {
    public int globalVersion;

    public int settingsVersion;

    public int deviceStateVersion;

    public int deviceDataVersion;

    public int areaDataVersion;

    public int ruleStateVersion;

    public int ruleDataVersion;

    public int sceneDataVersion;

    public final void setGlobalVersion(int globalVersion) {
        // The bound is inclusive: a value equal to Bytes.MAX_VALUE_U_INT_16 is accepted and only
        // larger ones throw, and every setter below uses the same range.
        if (globalVersion < 0 || globalVersion > Bytes.MAX_VALUE_U_INT_16) {
            throw new IllegalArgumentException("Invalid global version");
        }
        this.globalVersion = globalVersion;
    }

    public final void setSettingsVersion(int settingsVersion) {
        if (settingsVersion < 0 || settingsVersion > Bytes.MAX_VALUE_U_INT_16) {
            throw new IllegalArgumentException("Invalid settings version");
        }
        this.settingsVersion = settingsVersion;
    }

    public final void setDeviceStateVersion(int deviceStateVersion) {
        if (deviceStateVersion < 0 || deviceStateVersion > Bytes.MAX_VALUE_U_INT_16) {
            throw new IllegalArgumentException("Invalid device status version");
        }
        this.deviceStateVersion = deviceStateVersion;
    }

    public final void setDeviceDataVersion(int deviceDataVersion) {
        if (deviceDataVersion < 0 || deviceDataVersion > Bytes.MAX_VALUE_U_INT_16) {
            throw new IllegalArgumentException("Invalid device data version");
        }
        this.deviceDataVersion = deviceDataVersion;
    }

    public final void setAreaDataVersion(int areaDataVersion) {
        if (areaDataVersion < 0 || areaDataVersion > Bytes.MAX_VALUE_U_INT_16) {
            throw new IllegalArgumentException("Invalid area data version");
        }
        this.areaDataVersion = areaDataVersion;
    }

    public final void setRuleStateVersion(int ruleStateVersion) {
        if (ruleStateVersion < 0 || ruleStateVersion > Bytes.MAX_VALUE_U_INT_16) {
            throw new IllegalArgumentException("Invalid rule status version");
        }
        this.ruleStateVersion = ruleStateVersion;
    }

    public final void setRuleDataVersion(int ruleDataVersion) {
        if (ruleDataVersion < 0 || ruleDataVersion > Bytes.MAX_VALUE_U_INT_16) {
            throw new IllegalArgumentException("Invalid rule data version");
        }
        this.ruleDataVersion = ruleDataVersion;
    }

    public final void setSceneDataVersion(int sceneDataVersion) {
        if (sceneDataVersion < 0 || sceneDataVersion > Bytes.MAX_VALUE_U_INT_16) {
            throw new IllegalArgumentException("Invalid scene data version");
        }
        this.sceneDataVersion = sceneDataVersion;
    }

    @Override
    public final String toString() {
        // Each field is zero-padded to five digits in declaration order, so globalVersion 7 with
        // all others 0 prints "(00007,00000,00000,00000,00000,00000,00000,00000)". Locale.US keeps
        // the digits ASCII, and a value longer than five digits simply prints wider.
        return String.format(Locale.US, "(%05d,%05d,%05d,%05d,%05d,%05d,%05d,%05d)",
                globalVersion,
                settingsVersion,
                deviceStateVersion,
                deviceDataVersion,
                areaDataVersion,
                ruleStateVersion,
                ruleDataVersion,
                sceneDataVersion
        );
    }
}
