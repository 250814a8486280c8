// Host behaviour for the settings screens: a gateway in use keeps its user settings (LEDs,
// firmware update check, local mode, location, time zone, DST offset, Zigbee channel, smart meter
// mode), its full device info and the energy (P1) module under its fixed id, whose state 16 holds
// the smart meter (DSMR) version. All of it is seeded through the stand-ins' own store.
package hosts;

import com.google.gson.JsonObject;

import java.util.Arrays;

public final class SettingsHost {

    /** The energy module's fixed id (6 * 2^24 + 1) and its device type. */
    public static final long ENERGY_MODULE = 100663297L;
    private static final int ENERGY_MODULE_TYPE = 238;

    private SettingsHost() {
    }

    public static void install(Fixture f) {
        GatewayStandIn gateway = f.gateway;
        synchronized (gateway) {
            JsonObject settings = gateway.userSettings;
            settings.addProperty("device_name", "ICS-2000");
            settings.addProperty("led", "on");
            settings.addProperty("disable_fw_update_check", 0);
            settings.addProperty("local_communication_only", 0);
            settings.addProperty("timezone", 60);
            settings.addProperty("dst_offset", 60);
            settings.addProperty("zigbee_channel", 0);
            settings.addProperty("energy_measuring", 1);
            settings.addProperty("poll_interval", 30);
            JsonObject location = new JsonObject();
            location.addProperty("latitude", 52.37);
            location.addProperty("longitude", 4.89);
            settings.add("geo_loc", location);

            JsonObject info = gateway.deviceInfo;
            info.addProperty("PN", "58300");
            info.addProperty("article_number", "ICS-2000");
            info.addProperty("HW_revision", "2");
            info.addProperty("BTL_revision", "1.1");
            info.addProperty("ZigBee_firmware_version", "3.0");
            info.addProperty("device_type_version", "14");
        }
        // Meter readings 0-7, then the module's further functions up to 16, the DSMR version (0 = auto).
        Long[] states = new Long[17];
        Arrays.fill(states, 0L);
        states[0] = 1200L;
        energyModule(gateway, states);
    }

    /** Pairs the energy module with the gateway under its fixed id, with its 17 states. */
    static void energyModule(GatewayStandIn gateway, Long[] states) {
        JsonObject data = new JsonObject();
        data.addProperty("name", "P1 Module");
        data.addProperty("device", ENERGY_MODULE_TYPE);
        gateway.put(ENERGY_MODULE, "module", data);
        gateway.setStates(ENERGY_MODULE, Arrays.asList(states));
    }
}
