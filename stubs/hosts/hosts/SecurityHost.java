// Stand-in behaviour of the gateway for the security system: its alarm module (the fixed id of the
// ALARM_MODULE range), the 868 MHz devices it learns (siren, sensors, remotes), their state reports,
// and the rules and scenes it runs: the hidden rules the app writes arm, disarm and raise the alarm
// through the module's states, as they do on the gateway.
package hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SecurityHost {

    /** The alarm module's id: the one id of the ALARM_MODULE range. */
    public static final long MODULE = (1L << 26) + 4 * (1L << 23) + 3;
    static final int LEARN_MODULE = 0x87, GET_868_STATES = 0x88;
    /** The siren's device type and the arm/disarm values of function 0 of a security device. */
    static final int SIREN = 20;
    static final long DISARM = 39;
    /**
     * What a device reports once paired, by device type: siren (disarmed, no panic, arm error or
     * alarm, not tampered, battery ok, connected), remote (disarm, battery ok), contact (disarmed,
     * closed, battery ok, connected), motion sensor (disarmed, no motion, not tampered, battery
     * ok, connected).
     */
    static final Map<Integer, long[]> FIRST_REPORTS = new HashMap<>();
    static {
        FIRST_REPORTS.put(SIREN, new long[]{DISARM, 0, 0, 0, 0, 1, 1});
        FIRST_REPORTS.put(16, new long[]{DISARM, 1});
        FIRST_REPORTS.put(17, new long[]{DISARM, 23, 1, 1});
        FIRST_REPORTS.put(18, new long[]{DISARM, 0, 0, 1, 1});
    }

    public final GatewayStandIn gateway;
    /** Device answers come after the gateway's ACK, as over the air. */
    private final ScheduledExecutorService air = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "security-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private SecurityHost(GatewayStandIn gateway) {
        this.gateway = gateway;
    }

    /** Gives the fixture's gateway its alarm module (16 functions, state 0 = undefined) and the security messages. */
    public static SecurityHost install(Fixture fixture) {
        SecurityHost host = new SecurityHost(fixture.gateway);
        GatewayStandIn gateway = fixture.gateway;
        gateway.put(MODULE, "module", JsonParser.parseString("{\"name\":\"Alarm Module\",\"device\":240}").getAsJsonObject());
        List<Long> states = new ArrayList<>();
        for (int i = 0; i < 16; i++) states.add(0L);
        gateway.setStates(MODULE, states);
        gateway.handle(LEARN_MODULE, (gw, frame, reply) -> host.learn(JsonParser.parseString(frame.json(gw.aesKey)).getAsJsonObject()));
        gateway.handle(GET_868_STATES, (gw, frame, reply) -> host.report(JsonParser.parseString(frame.json(gw.aesKey)).getAsJsonObject()));
        gateway.onStates(host::changed);
        return host;
    }

    // ---------------------------------------------------------------- rules and scenes

    /** Actions waiting for a delay of a playing scene or rule, by the id that started them. */
    private final Map<Long, List<ScheduledFuture<?>>> waiting = new HashMap<>();
    private final Map<ScheduledFuture<?>, Runnable> continuations = new LinkedHashMap<>();

    /**
     * A written state: a siren told to disarm falls silent; then every active rule whose trigger
     * this write satisfies, and whose whole condition holds, runs its actions.
     */
    private void changed(GatewayStandIn gw, GatewayStandIn.Entity entity, int function) {
        if (entity.data.has("device") && entity.data.get("device").getAsInt() == SIREN && function == 0 && value(entity, 0) == DISARM) {
            set(entity.id, 1, 0);
            set(entity.id, 3, 0);
        }
        for (GatewayStandIn.Entity rule : new ArrayList<>(gw.entities.values())) {
            if (!"scenario".equals(rule.kind) || !rule.data.get("active").getAsBoolean()) continue;
            JsonObject condition = rule.data.getAsJsonObject("if");
            boolean[] triggered = {false};
            if (holds(condition, entity.id, function, triggered) && triggered[0]) {
                run(rule.id, rule.data.getAsJsonArray("entities"), 0);
            }
        }
    }

    /**
     * Runs the actions from index on; a {delay: s} leaves the rest waiting that long. A scene an
     * action plays (function 0 = 1) runs its own actions, one it stops (2) drops what waits.
     */
    private void run(long owner, JsonArray actions, int from) {
        for (int i = from; i < actions.size(); i++) {
            JsonObject action = actions.get(i).getAsJsonObject();
            if (action.has("delay")) {
                int next = i + 1;
                Runnable rest = () -> {
                    synchronized (gateway) {
                        run(owner, actions, next);
                    }
                };
                ScheduledFuture<?> future = air.schedule(rest, action.get("delay").getAsLong(), TimeUnit.SECONDS);
                waiting.computeIfAbsent(owner, k -> new ArrayList<>()).add(future);
                continuations.put(future, rest);
                return;
            }
            if (!action.has("id")) action = action.getAsJsonObject(action.keySet().iterator().next());
            GatewayStandIn.Entity target = gateway.entities.get(action.get("id").getAsLong());
            if (target == null) continue;
            long value = action.get("value").getAsLong();
            set(target.id, action.get("function").getAsInt(), value);
            if ("scene".equals(target.kind) && action.get("function").getAsInt() == 0) {
                if (value == 1) run(target.id, target.data.getAsJsonArray("entities"), 0);
                else if (value == 2) stop(target.id);
            }
        }
        // A scene that ran to its end stops.
        GatewayStandIn.Entity scene = gateway.entities.get(owner);
        if (scene != null && "scene".equals(scene.kind) && value(scene, 0) == 1) {
            waiting.remove(owner);
            set(owner, 0, 2);
        }
    }

    private void stop(long owner) {
        List<ScheduledFuture<?>> futures = waiting.remove(owner);
        if (futures == null) return;
        for (ScheduledFuture<?> future : futures) {
            future.cancel(false);
            continuations.remove(future);
        }
    }

    /** Lets the time of every waiting delay pass now (a walkout of 85 s, ...). */
    public void elapse() {
        while (true) {
            Runnable rest;
            synchronized (gateway) {
                Iterator<Map.Entry<ScheduledFuture<?>, Runnable>> first = continuations.entrySet().iterator();
                if (!first.hasNext()) return;
                Map.Entry<ScheduledFuture<?>, Runnable> entry = first.next();
                first.remove();
                if (!entry.getKey().cancel(false)) continue;
                for (List<ScheduledFuture<?>> futures : waiting.values()) futures.remove(entry.getKey());
                rest = entry.getValue();
            }
            rest.run();
        }
    }

    /**
     * Evaluates a condition tree: {"&": [...]}, {"|": [...]}, {"^": [...]}, {"!": c} and leaves
     * {kind: {id, type 1 = trigger | 2 = state, function, op, value}}. A trigger holds only for the
     * function just written; triggered tells whether one did.
     */
    private boolean holds(JsonElement element, long id, int function, boolean[] triggered) {
        JsonObject node = element.getAsJsonObject();
        if (node.size() == 0) return false;
        String key = node.keySet().iterator().next();
        switch (key) {
            case "&": case "|": case "^": {
                int count = 0;
                for (JsonElement part : node.getAsJsonArray(key)) if (holds(part, id, function, triggered)) count++;
                int size = node.getAsJsonArray(key).size();
                return key.equals("&") ? count == size : key.equals("|") ? count > 0 : count == 1;
            }
            case "!":
                return !holds(node.get(key), id, function, triggered);
            default: {
                JsonObject leaf = node.getAsJsonObject(key);
                if (!leaf.has("id")) return false;
                GatewayStandIn.Entity target = gateway.entities.get(leaf.get("id").getAsLong());
                if (target == null) return false;
                boolean trigger = leaf.get("type").getAsInt() == 1;
                if (trigger && (target.id != id || (function != -1 && function != leaf.get("function").getAsInt()))) return false;
                long actual = value(target, leaf.get("function").getAsInt()), expected = leaf.get("value").getAsLong();
                boolean result;
                switch (leaf.get("op").getAsString()) {
                    case "!=": result = actual != expected; break;
                    case ">": result = actual > expected; break;
                    case "<": result = actual < expected; break;
                    case ">=": result = actual >= expected; break;
                    case "<=": result = actual <= expected; break;
                    default: result = actual == expected;
                }
                if (result && trigger) triggered[0] = true;
                return result;
            }
        }
    }

    private static long value(GatewayStandIn.Entity entity, int function) {
        return function < entity.states.size() ? entity.states.get(function) : 0;
    }

    /** Writes one function of an entity, as a CONTROL_ENTITY does. */
    private void set(long id, int function, long value) {
        List<Long> states = new ArrayList<>(gateway.entities.get(id).states);
        while (states.size() <= function) states.add(0L);
        states.set(function, value);
        gateway.setStates(id, states, function);
    }

    /**
     * {id, type 1 = connect | 2 = disconnect, method}: the device in learn mode takes the address
     * the gateway sends (kept in the module's info) and reports its states; a disconnect forgets
     * the address.
     */
    private int learn(JsonObject message) {
        long id = message.get("id").getAsLong();
        GatewayStandIn.Entity entity = gateway.entities.get(id);
        if (entity == null) return GatewayStandIn.ERROR_UNKNOWN_ENTITY;
        boolean connect = message.get("type").getAsInt() == 1;
        // Learn mode is a change of the device data: the ACK's version is one the learned data
        // will reach, not one the module already has.
        gateway.bump(Frame.DEVICE_DATA);
        air.schedule(() -> {
            synchronized (gateway) {
                if (gateway.entities.get(id) != entity) return; // deleted meanwhile
                JsonObject data = entity.data.deepCopy();
                data.add("info", connect ? Fixture.learnedAddress(id) : Fixture.info());
                gateway.setData(id, data);
                long[] report = connect ? FIRST_REPORTS.get(data.get("device").getAsInt()) : null;
                if (report != null) {
                    List<Long> states = new ArrayList<>();
                    for (long value : report) states.add(value);
                    gateway.setStates(id, states);
                }
            }
        }, 50, TimeUnit.MILLISECONDS);
        return 0;
    }

    /** {modules: [ids]}: each device is asked for its states and reports them again. */
    private int report(JsonObject message) {
        for (JsonElement id : message.getAsJsonArray("modules")) {
            if (!gateway.entities.containsKey(id.getAsLong())) return GatewayStandIn.ERROR_UNKNOWN_ENTITY;
        }
        air.schedule(() -> {
            synchronized (gateway) {
                for (JsonElement id : message.getAsJsonArray("modules")) {
                    gateway.setStates(id.getAsLong(), new ArrayList<>(gateway.entities.get(id.getAsLong()).states));
                }
            }
        }, 50, TimeUnit.MILLISECONDS);
        return 0;
    }
}
