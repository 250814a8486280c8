// Stand-in behaviour of the gateway for rooms and devices, added to GatewayStandIn through its
// handler hook: pairing (LEARN_MODULE: a device in learn mode links and its data shows it paired;
// abort; light-group members, each light noting its groups), sensors that measure on request,
// light groups that pass a control on to their members, an actuator's inverted direction, the
// forced report of Zigbee lights (UPDATE_ZIGBEE) and the Zigbee network scan (LIST_NEW_ENTITIES,
// CONTROL_ZIGBEE). The devices' side (a device put in learn mode, a light without power, what a
// sensor measures) is set by the test.
package hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DevicesHost {

    public static final int LIST_NEW_ENTITIES = 0x85, LEARN_MODULE = 0x87, UPDATE_ZIGBEE = 0x8A, CONTROL_ZIGBEE = 0x90;
    /** Module types: the 433 actuator; the Zigbee line (32-47) with its multi-purpose sensor. */
    static final int ACTUATOR = 3, ZIGBEE_FIRST = 32, ZIGBEE_LAST = 47, ZIGBEE_SENSOR = 37;
    /** The actuator's function that inverts its direction; the module keeps it in info byte 4. */
    static final int INVERT = 2, INVERTED_INFO = 4;
    /** Sensor functions that, controlled, ask the sensor for a new reading: temperature, humidity. */
    static final int TEMPERATURE = 4, HUMIDITY = 11;

    private final GatewayStandIn gateway;
    /** Devices in learn mode, each with the info it reports when it links (a 433 receiver: none). */
    private final Deque<int[]> learning = new ArrayDeque<>();
    /** Modules the gateway is linking (learn sent, not yet linked nor aborted). */
    private final Set<Long> linking = new HashSet<>();
    /** Zigbee devices that joined the open network and are no module yet (their info bytes). */
    private final List<int[]> joined = new ArrayList<>();
    /** Whether the gateway's Zigbee network lets devices join. */
    private boolean open;
    /** Lights without power: they don't answer the gateway. */
    private final Set<Long> unpowered = new HashSet<>();
    /** What each sensor measures now, per function. */
    private final Map<Long, Map<Integer, Long>> measured = new HashMap<>();

    private DevicesHost(GatewayStandIn gateway) {
        this.gateway = gateway;
    }

    public static DevicesHost install(Fixture f) {
        final DevicesHost host = new DevicesHost(f.gateway);
        f.gateway.handle(Frame.CONTROL_ENTITY, (gw, in, reply) -> host.control(GatewayStandIn.wrapped(in.json(gw.aesKey))));
        f.gateway.handle(LEARN_MODULE, (gw, in, reply) -> host.learn(JsonParser.parseString(in.json(gw.aesKey)).getAsJsonObject()));
        f.gateway.handle(UPDATE_ZIGBEE, (gw, in, reply) -> host.report(JsonParser.parseString(in.json(gw.aesKey)).getAsJsonObject()));
        f.gateway.handle(LIST_NEW_ENTITIES, (gw, in, reply) -> host.listJoined(reply));
        f.gateway.handle(CONTROL_ZIGBEE, (gw, in, reply) -> host.permitJoin(JsonParser.parseString(in.json(gw.aesKey)).getAsJsonObject()));
        return host;
    }

    /** A device is put in learn mode; info: the bytes a Zigbee device reports, none for a 433 receiver. */
    public synchronized void inLearnMode(int... info) {
        learning.add(info);
    }

    /** Whether the gateway's Zigbee network lets devices join. */
    public synchronized boolean isOpen() {
        return open;
    }

    /** Whether the gateway is linking the module: learn sent, not yet linked nor aborted. */
    public synchronized boolean isLinking(long module) {
        return linking.contains(module);
    }

    public synchronized void unplug(long light) {
        unpowered.add(light);
    }

    /** The sensor now measures value for the function (temperature in 0.01 C, humidity in 0.01 %). */
    public synchronized void measure(long sensor, int function, long value) {
        if (!measured.containsKey(sensor)) measured.put(sensor, new HashMap<Integer, Long>());
        measured.get(sensor).put(function, value);
    }

    // ---------------------------------------------------------------- CONTROL_ENTITY

    private int control(JsonObject action) {
        GatewayStandIn.Entity entity = gateway.entities.get(action.get("id").getAsLong());
        if (entity == null) return GatewayStandIn.ERROR_UNKNOWN_ENTITY;
        int function = action.has("function") ? action.get("function").getAsInt() : -1;
        if (type(entity) == ZIGBEE_SENSOR && (function == TEMPERATURE || function == HUMIDITY)) {
            // A read request: the gateway takes the request as any control, and a moment later the
            // sensor reports what it measures.
            int error = gateway.control(action);
            final List<Long> states = new ArrayList<>(entity.states);
            Long value = measured.containsKey(entity.id) ? measured.get(entity.id).get(function) : null;
            if (value != null) states.set(function, value);
            later(() -> gateway.setStates(entity.id, states));
            return error;
        }
        int error = gateway.control(action);
        if (error == 0 && type(entity) == ACTUATOR && function == INVERT) {
            JsonObject data = entity.data.deepCopy();
            data.getAsJsonArray("info").set(INVERTED_INFO, action.get("value"));
            gateway.setData(entity.id, data);
        }
        if (error == 0 && action.has("update_group_members") && action.get("update_group_members").getAsBoolean()) {
            // The group passes the function's new value on to each of its lights.
            long value = action.getAsJsonArray("functions").get(function).getAsLong();
            for (JsonElement member : entity.data.getAsJsonArray("modules")) {
                GatewayStandIn.Entity light = gateway.entities.get(member.getAsLong());
                if (light == null || unpowered.contains(light.id)) continue;
                List<Long> states = new ArrayList<>(light.states);
                while (states.size() <= function) states.add(0L);
                states.set(function, value);
                gateway.setStates(light.id, states);
            }
        }
        return error;
    }

    // ---------------------------------------------------------------- LEARN_MODULE

    /** type 1 links the module to a device in learn mode, type 2 aborts, type 8 sets a group's members. */
    private synchronized int learn(final JsonObject json) {
        final long id = json.get("id").getAsLong();
        final GatewayStandIn.Entity entity = gateway.entities.get(id);
        if (entity == null) return GatewayStandIn.ERROR_UNKNOWN_ENTITY;
        switch (json.get("type").getAsInt()) {
            case 1:
                linking.add(id);
                if (!learning.isEmpty()) link(entity, learning.poll());
                return 0;
            case 2:
                linking.remove(id);
                return 0;
            case 8:
                later(() -> group(entity, json.getAsJsonArray("modules")));
                return 0;
            default:
                return GatewayStandIn.ERROR_NOT_HANDLED;
        }
    }

    /**
     * The lights join or leave the group as asked, each noting its groups; a light without power
     * does neither. Then the group reports its members.
     */
    private void group(GatewayStandIn.Entity group, JsonArray requested) {
        JsonArray members = new JsonArray();
        JsonArray before = group.data.has("modules") ? group.data.getAsJsonArray("modules") : new JsonArray();
        for (JsonElement id : requested) {
            if (before.contains(id) || join(id.getAsLong(), group.id, true)) members.add(id);
        }
        for (JsonElement id : before) {
            if (!requested.contains(id) && !join(id.getAsLong(), group.id, false)) members.add(id);
        }
        JsonObject data = group.data.deepCopy();
        data.add("modules", members);
        gateway.setData(group.id, data);
    }

    /** The light joins (or leaves) the group and notes it in its data; false when it can't be reached. */
    private boolean join(long light, long group, boolean joins) {
        GatewayStandIn.Entity module = gateway.entities.get(light);
        synchronized (this) {
            if (module == null || unpowered.contains(light)) return false;
        }
        JsonObject data = module.data.deepCopy();
        JsonArray groups = data.has("groups") ? data.getAsJsonArray("groups") : new JsonArray();
        groups.remove(new JsonPrimitive(group));
        if (joins) groups.add(group);
        data.add("groups", groups);
        gateway.setData(light, data);
        return true;
    }

    /** The device links a moment after the gateway has acknowledged the learn message. */
    private void link(final GatewayStandIn.Entity module, final int[] reported) {
        later(() -> {
            synchronized (DevicesHost.this) {
                if (!linking.remove(module.id)) return;
            }
            JsonObject data = module.data.deepCopy();
            boolean zigbee = type(module) >= ZIGBEE_FIRST && type(module) <= ZIGBEE_LAST;
            // A Zigbee device reports its own info; a 433 receiver learns the address the gateway sends.
            data.add("info", zigbee ? Fixture.info(reported) : Fixture.learnedAddress(module.id));
            gateway.setData(module.id, data);
        });
    }

    private static void later(final Runnable change) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            change.run();
        }, "devices-host");
        thread.setDaemon(true);
        thread.start();
    }

    // ---------------------------------------------------------------- UPDATE_ZIGBEE

    /** Each listed light reports its states: online, or offline when it has no power. */
    private synchronized int report(JsonObject json) {
        for (JsonElement element : json.getAsJsonArray("modules")) {
            GatewayStandIn.Entity light = gateway.entities.get(element.getAsLong());
            if (light == null) continue;
            List<Long> states = new ArrayList<>(light.states);
            if (states.isEmpty()) states.add(0L);
            states.set(0, unpowered.contains(light.id) ? 0L : 1L);
            gateway.setStates(light.id, states);
        }
        return 0;
    }

    // ---------------------------------------------------------------- LIST_NEW_ENTITIES, CONTROL_ZIGBEE

    /**
     * Opens the network: the Zigbee devices in learn mode join it. Answers those that joined and
     * are no module yet, as the gateway knows them: short id, profile, device id and endpoint.
     */
    private synchronized int listJoined(GatewayStandIn.Reply reply) {
        open = true;
        for (int[] info : new ArrayList<>(learning)) {
            if (info.length >= 6) {
                learning.remove(info);
                joined.add(info);
            }
        }
        JsonArray list = new JsonArray();
        for (int[] info : joined) {
            if (isModule(info)) continue;
            JsonObject device = new JsonObject();
            device.addProperty("short id", word(info, 0));
            device.addProperty("profile id", word(info, 2));
            device.addProperty("device id", word(info, 4));
            device.addProperty("endpoint", word(info, 6));
            list.add(device);
        }
        reply.answer = list.toString();
        return 0;
    }

    /** type 1 lets devices join the network, type 2 stops it. */
    private synchronized int permitJoin(JsonObject json) {
        open = json.get("type").getAsInt() == 1;
        return 0;
    }

    /** Whether a module holds the device: the same short id and profile in its info. */
    private boolean isModule(int[] info) {
        for (GatewayStandIn.Entity entity : gateway.entities.values()) {
            JsonArray moduleInfo = entity.data.has("info") ? entity.data.getAsJsonArray("info") : null;
            if (moduleInfo == null || moduleInfo.size() < 4) continue;
            boolean same = true;
            for (int i = 0; i < 4; i++) same &= moduleInfo.get(i).getAsInt() == info[i];
            if (same) return true;
        }
        return false;
    }

    private static int word(int[] info, int at) {
        return at + 1 < info.length ? info[at] | info[at + 1] << 8 : 0;
    }

    private static int type(GatewayStandIn.Entity entity) {
        return entity.data.has("device") ? entity.data.get("device").getAsInt() : -1;
    }
}
