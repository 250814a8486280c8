/*
 * Holds hub settings read from JSON, with each public field bound to a snake_case key through
 * SerializedName. parse builds a Gson with custom adapters for the location, energy measuring mode
 * and LED state types, then fills a new instance. The other methods read or change fields on that
 * instance.
 */
package com.veltanix.smarthome.commons.models;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.veltanix.smarthome.commons.models.settings.EnergyMeasuringMode;
import com.veltanix.smarthome.commons.models.settings.LedsState;
import com.veltanix.smarthome.commons.parsers.json.adapters.EnergyMeasuringModeAdapter;
import com.veltanix.smarthome.commons.parsers.json.adapters.LedsStateAdapter;
import com.veltanix.smarthome.commons.parsers.json.adapters.LocationAdapter;

import java.io.Serializable;
import java.util.List;

public class Settings implements Serializable {

    @SerializedName("device_name")
    public String deviceName;
    @SerializedName("timezone")
    public Integer timezone;
    @SerializedName("dst_offset")
    public Integer dstOffset;
    @SerializedName("dst_on_timestamps")
    public List<Long> dstOnTimeStamps;
    @SerializedName("dst_off_timestamps")
    public List<Long> dstOffTimeStamps;
    @SerializedName("us_magic")
    public Long settingsMagicNumber;
    @SerializedName("us_version")
    public Integer version;
    @SerializedName("us_layout")
    public Integer layout;
    /**
     * Flags such as this one and local_communication_only are kept as Integer rather than Boolean.
     * They hold the number from the JSON and stay null when the key is absent.
     */
    @SerializedName("disable_fw_update_check")
    public Integer firmwareAutoUpdateDisabled;
    @SerializedName("home_id")
    public Long homeId;
    @SerializedName("poll_interval")
    public Integer pollInterval;
    @SerializedName("local_communication_only")
    public Integer localMode;
    @SerializedName("zigbee_channel")
    public Integer zigbeeChannel;
    @SerializedName("energy_measuring")
    public EnergyMeasuringMode energyMeasuringMode;
    @SerializedName("led")
    public LedsState ledState;
    @SerializedName("geo_loc")
    public Location location;
    @SerializedName("alternative_backend_url")
    public String backendUrl;

    /**
     * Creates a fresh Gson on every call. The three registered adapters replace Gson's
     * reflection-based mapping for Location, EnergyMeasuringMode and LedsState. Following Gson, a
     * null json string yields null.
     */
    public static Settings parse(final String json) {
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Location.class, new LocationAdapter())
                .registerTypeAdapter(EnergyMeasuringMode.class, new EnergyMeasuringModeAdapter())
                .registerTypeAdapter(LedsState.class, new LedsStateAdapter())
                .create();
        return gson.fromJson(json, Settings.class);
    }

    /**
     * Returns true only for ENABLED or PUBLISHING. Any other mode, or null when energy_measuring
     * was absent, gives false.
     */
    public final boolean isSmartMeterConnected() {
        return energyMeasuringMode == EnergyMeasuringMode.ENABLED ||
                energyMeasuringMode == EnergyMeasuringMode.PUBLISHING;
    }

    /**
     * Boxes v into localMode, replacing any parsed value, including null.
     */
    public final void setLocalMode(int v) {
        localMode = v;
    }
}
