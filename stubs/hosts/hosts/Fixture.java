// Starts the host stand-ins on 127.0.0.1 (cloud HTTP, gateway UDP 2012) and seeds them, through
// their own calls, with one account that has a gateway, a home, two rooms and a few devices of
// different kinds. Used by tests and by the start command; main() runs the hosts on their own.
package hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

public final class Fixture {

    public static final String EMAIL = "user@example.com";
    public static final String PASSWORD = "Password1";
    public static final String GATEWAY_MAC = "00:12:A3:00:00:01";
    public static final byte[] GATEWAY_KEY = "home-gateway-key".getBytes(StandardCharsets.US_ASCII);

    public final CloudStandIn cloud;
    public final GatewayStandIn gateway;
    public long zone, livingRoom, bedroom, lamp, dimmer, blind, chime, bulb1, bulb2, lights, sensor;

    private Fixture() {
        cloud = new CloudStandIn(CloudStandIn.configuredPort());
        gateway = new GatewayStandIn(GATEWAY_MAC, GATEWAY_KEY, 1, "Home");
    }

    /** Both hosts started, the gateway known to the cloud; no account yet. */
    public static Fixture empty() throws Exception {
        Fixture f = new Fixture();
        f.cloud.addGateway(f.gateway);
        f.cloud.start();
        f.gateway.start();
        return f;
    }

    /** Both hosts started and seeded with the account EMAIL / PASSWORD and its home. */
    public static Fixture seeded() throws Exception {
        Fixture f = empty();
        f.seed();
        return f;
    }

    public void stop() {
        gateway.stop();
        cloud.stop();
    }

    private void seed() {
        cloud.addAccount(EMAIL, "User", hash(PASSWORD), gateway);
        lamp = module("Lamp", 1, 1L);             // switch, on
        dimmer = module("Dimmer", 2, 1L, 10L);    // dimmer, on at level 10
        blind = module("Blind", 3, 0L);           // actuator (blinds), closed
        chime = module("Chime", 13);
        // Lights: dimmable (functions 1-4); states: online, -, -, off, level 0.
        bulb1 = zigbee("Bulb 1", 40, 0x1a01, 0x0101, 0x000f, 0, 1L, 0L, 0L, 0L, 0L);
        bulb2 = zigbee("Bulb 2", 40, 0x1a02, 0x0101, 0x000f, 0, 1L, 0L, 0L, 0L, 0L);
        // Motion sensor (IAS zone 0x000d) with battery, thermometer, alarm, tamper and humidity
        // (functions 1, 3-7, 11); states: online, battery 150/200, 21.50 C, humidity 45.50 %.
        sensor = zigbee("Sensor", 37, 0x1a03, 0x0402, 0x047d, 0x000d,
                1L, 0L, 0L, 150L, 2150L, 0L, 0L, 0L, 0L, 0L, 0L, 4550L);
        lights = gateway.create("group", json("{\"name\":\"Lights\",\"device\":48,\"modules\":[" + bulb1 + "," + bulb2 + "]}")).id;
        // Each light notes the groups it is in.
        JsonArray inLights = new JsonArray();
        inLights.add(lights);
        for (long bulb : new long[]{bulb1, bulb2}) gateway.entities.get(bulb).data.add("groups", inLights.deepCopy());
        livingRoom = room("Living room", lamp, dimmer, blind, bulb1, bulb2, lights);
        bedroom = room("Bedroom", chime, sensor);
        zone = gateway.create("zone", json("{\"name\":\"Home\",\"rooms\":[" + livingRoom + "," + bedroom + "]}")).id;
    }

    /** A paired 433 device: info holds the address it was taught (see learnedAddress). */
    private long module(String name, int type, Long... states) {
        GatewayStandIn.Entity e = gateway.create("module", json("{\"name\":\"" + name + "\",\"device\":" + type + "}"));
        e.data.add("info", learnedAddress(e.id));
        if (states.length > 0) gateway.setStates(e.id, Arrays.asList(states));
        return e.id;
    }

    /** The info of a linked 433 receiver: the address the gateway taught it (bytes 0-3, from the module id). */
    static JsonArray learnedAddress(long id) {
        return info((int) (id & 0xff), (int) (id >> 8 & 0xff), (int) (id >> 16 & 0xff), 0x80 | (int) (id >> 24 & 0x7f));
    }

    /**
     * A paired Zigbee device. Its info holds, low byte first, the short id (bytes 0-1), the Home
     * Automation profile 0x0104 (2-3), the Zigbee device id (4-5), the supported functions as a
     * bit mask of function - 1 (12-13) and a sensor's IAS zone type (14-15).
     */
    private long zigbee(String name, int type, int shortId, int deviceId, int functions, int zoneType, Long... states) {
        JsonObject data = json("{\"name\":\"" + name + "\",\"device\":" + type + "}");
        data.add("info", info(shortId & 0xff, shortId >> 8, 0x04, 0x01, deviceId & 0xff, deviceId >> 8,
                0, 0, 0, 0, 0, 0, functions & 0xff, functions >> 8, zoneType & 0xff, zoneType >> 8));
        GatewayStandIn.Entity e = gateway.create("module", data);
        gateway.setStates(e.id, Arrays.asList(states));
        return e.id;
    }

    /** Sixteen info bytes, the given ones first. */
    static JsonArray info(int... bytes) {
        JsonArray info = new JsonArray();
        for (int i = 0; i < 16; i++) info.add(i < bytes.length ? bytes[i] : 0);
        return info;
    }

    private long room(String name, long... members) {
        JsonArray modules = new JsonArray();
        for (long id : members) modules.add(id);
        JsonObject data = json("{\"name\":\"" + name + "\"}");
        data.add("modules", modules);
        return gateway.create("room", data).id;
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** The password hash the app sends: SHA-256 of the UTF-8 text, as 64 lower-case hex digits. */
    public static String hash(String password) {
        try {
            return Frame.hex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the seeded hosts until the process ends: cloud on smarthome.cloud, gateway on 127.0.0.1:2012. */
    public static void main(String[] args) throws Exception {
        seeded();
        System.out.println("Cloud stand-in on http://127.0.0.1:" + CloudStandIn.configuredPort()
                + ", gateway stand-in " + GATEWAY_MAC + " on 127.0.0.1:" + GatewayStandIn.PORT
                + "; account " + EMAIL + " / " + PASSWORD);
        Thread.currentThread().join();
    }
}
