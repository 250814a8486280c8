// Stand-in for the home gateway, a device that can't be had here. It answers the app's 43-byte
// header messages on UDP 127.0.0.1:2012 (the LAN face) and, through handle(), the messages the
// cloud stand-in relays to it. It keeps its own entities (zones, rooms, modules, groups, scenes,
// rules) with their data and states, the eight versions of its header, its user settings and
// device info; what the app sends is applied to that store and what the app reads comes from it.
package hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class GatewayStandIn {

    public static final int PORT = 2012;
    /** NAK error codes the app knows: 48 = unknown entity; 2 = a message this gateway does not handle. */
    public static final int ERROR_UNKNOWN_ENTITY = 48, ERROR_NOT_HANDLED = 2;

    /** One entity: its kind is the JSON key it is wrapped in (zone, room, module, group, scene, scenario). */
    public static final class Entity {
        public final long id;
        public final String kind;
        public JsonObject data;
        public final List<Long> states = new ArrayList<>();
        public int dataVersion, stateVersion;

        Entity(long id, String kind, JsonObject data) {
            this.id = id;
            this.kind = kind;
            this.data = data;
        }

        public String dataJson() {
            data.addProperty("id", id);
            data.addProperty("version", dataVersion);
            JsonObject wrapper = new JsonObject();
            wrapper.add(kind, data);
            return wrapper.toString();
        }

        public String stateJson() {
            JsonObject inner = new JsonObject();
            inner.addProperty("id", id);
            JsonArray functions = new JsonArray();
            for (Long value : states) functions.add(value);
            inner.add("functions", functions);
            JsonObject wrapper = new JsonObject();
            wrapper.add(kind, inner);
            return wrapper.toString();
        }
    }

    /** What a further message type does to the store (areas add theirs: pairing, Zigbee, ...). */
    public interface Handler {
        /** Applies the message; gives the NAK error code, or 0 for an ACK. A request sets reply.answer. */
        int handle(GatewayStandIn gateway, Frame in, Reply reply);
    }

    /** The ACK's entity id and, for a request, the JSON answered after the ACK. */
    public static final class Reply {
        public long entityId;
        public String answer;
    }

    private final Map<Integer, Handler> handlers = new HashMap<>();

    /** Told of every state change, after the app's event (areas add theirs: rules, scenes, ...). */
    public interface StateListener {
        /** function is the one written, or -1 when all were. */
        void changed(GatewayStandIn gateway, Entity entity, int function);
    }

    private final List<StateListener> stateListeners = new ArrayList<>();

    public synchronized void onStates(StateListener listener) {
        stateListeners.add(listener);
    }

    /** Handles messages of the given type with the handler. */
    public synchronized void handle(int type, Handler handler) {
        handlers.put(type, handler);
    }

    /** Refuses every message of the given type, as a gateway does one it can't take. */
    public synchronized void refuse(int type) {
        handle(type, (gateway, in, reply) -> ERROR_NOT_HANDLED);
    }

    public final String mac;
    public final byte[] aesKey;
    public final long homeId;
    public final String homeName;
    final byte[] macBytes;
    final int[] versions = new int[8];
    public final TreeMap<Long, Entity> entities = new TreeMap<>();
    public JsonObject userSettings = new JsonObject();
    public JsonObject deviceInfo = new JsonObject();
    /** The account the gateway was linked to by a DEVICE_LINK_REQUEST. */
    public String linkedEmail;
    public int reboots;

    private DatagramSocket socket;
    private Thread receiver;
    /** Where events go: the address the last announcement came from (the app's message service). */
    private volatile SocketAddress listener;
    private final Map<SocketAddress, ByteArrayOutputStream> incoming = new HashMap<>();
    private final Map<SocketAddress, Deque<Frame>> outgoing = new HashMap<>();

    public GatewayStandIn(String mac, byte[] aesKey, long homeId, String homeName) {
        this.macBytes = Frame.unhex(mac.replace(":", "").replace("-", ""));
        this.mac = Frame.hex(macBytes).toUpperCase().replaceAll("(..)(?!$)", "$1:");
        this.aesKey = aesKey;
        this.homeId = homeId;
        this.homeName = homeName;
        versions[Frame.GLOBAL] = 1;
        deviceInfo.addProperty("product_name", "ICS-2000");
        deviceInfo.addProperty("SN", Frame.hex(macBytes));
        deviceInfo.addProperty("SW_revision", "1.0");
        userSettings.addProperty("home_id", homeId);
    }

    // ---------------------------------------------------------------- LAN face

    public synchronized void start() throws Exception {
        if (socket != null) return;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        final DatagramSocket s = socket;
        receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[16384];
                while (!s.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        s.receive(packet);
                        receive(new Frame(packet.getData(), packet.getLength()), packet.getSocketAddress());
                    } catch (Exception e) {
                        if (!s.isClosed()) e.printStackTrace();
                    }
                }
            }
        }, "gateway-stand-in");
        receiver.setDaemon(true);
        receiver.start();
    }

    /** Takes the gateway off the LAN; the cloud can still relay to it. */
    public synchronized void stop() {
        if (socket != null) socket.close();
        socket = null;
        listener = null;
    }

    private synchronized void receive(Frame in, SocketAddress from) throws Exception {
        int type = in.type();
        if (type == Frame.ACK || type == Frame.NAK) return;
        if (type == Frame.NEXT) {
            Deque<Frame> rest = outgoing.get(from);
            if (rest != null && !rest.isEmpty()) send(rest.poll(), from);
            return;
        }
        if (in.segment() > 1) {
            ByteArrayOutputStream parts = incoming.get(from);
            if (parts == null) incoming.put(from, parts = new ByteArrayOutputStream());
            parts.write(in.data);
            send(new Frame(Frame.NEXT, macBytes, in.frame() + 1).segment(in.segment() - 1), from);
            return;
        }
        ByteArrayOutputStream parts = incoming.remove(from);
        if (parts != null && in.segment() == 1) {
            parts.write(in.data);
            in.data(parts.toByteArray());
        }
        if (type == Frame.ANNOUNCEMENT) listener = from;
        for (Frame reply : handle(in)) sendSegmented(reply, from);
    }

    private void sendSegmented(Frame reply, SocketAddress to) throws Exception {
        int count = (reply.data.length + 1023) / 1024;
        if (count <= 1) {
            send(reply, to);
            return;
        }
        Deque<Frame> segments = new ArrayDeque<>();
        for (int i = 0; i < count; i++) {
            Frame segment = new Frame(reply.header, 43).segment(count - i);
            segment.data(Arrays.copyOfRange(reply.data, i * 1024, Math.min(reply.data.length, (i + 1) * 1024)));
            segments.add(segment);
        }
        send(segments.poll(), to);
        outgoing.put(to, segments);
    }

    private void send(Frame frame, SocketAddress to) throws Exception {
        byte[] bytes = frame.bytes();
        if (socket != null) socket.send(new DatagramPacket(bytes, bytes.length, to));
    }

    // ---------------------------------------------------------------- messages

    /** Applies one whole message and gives the replies: an ACK or NAK, and for requests the data. */
    public synchronized List<Frame> handle(Frame in) {
        List<Frame> replies = new ArrayList<>();
        int type = in.type();
        int error = 0;
        long entityId = in.entityId();
        String answer = null;
        // A control is acknowledged with the versions from before it: the app counts the state
        // version the control makes as the acknowledged one plus one.
        int[] acknowledged = type == Frame.CONTROL_ENTITY ? versions.clone() : versions;
        try {
            Handler handler = handlers.get(type);
            if (handler != null) {
                Reply reply = new Reply();
                reply.entityId = entityId;
                error = handler.handle(this, in, reply);
                entityId = reply.entityId;
                answer = reply.answer;
            } else switch (type) {
                case Frame.ANNOUNCEMENT:
                    break;
                case Frame.DEVICE_LINK_REQUEST:
                    linkedEmail = JsonParser.parseString(in.json(null)).getAsJsonObject().get("email").getAsString();
                    break;
                case Frame.CONTROL_ENTITY:
                    error = control(wrapped(in.json(aesKey)));
                    break;
                case Frame.CREATE_ENTITY: {
                    JsonObject json = JsonParser.parseString(in.json(aesKey)).getAsJsonObject();
                    String kind = json.keySet().iterator().next();
                    entityId = create(kind, json.getAsJsonObject(kind)).id;
                    break;
                }
                case Frame.UPDATE_ENTITY: {
                    JsonObject json = JsonParser.parseString(in.json(aesKey)).getAsJsonObject();
                    String kind = json.keySet().iterator().next();
                    JsonObject inner = json.getAsJsonObject(kind);
                    long id = inner.has("id") ? inner.get("id").getAsLong() : entityId;
                    Entity entity = entities.get(id);
                    if (entity == null) {
                        error = ERROR_UNKNOWN_ENTITY;
                    } else {
                        for (Map.Entry<String, JsonElement> e : inner.entrySet()) entity.data.add(e.getKey(), e.getValue());
                        entity.dataVersion = bump(dataVersionOf(kind));
                        entityId = id;
                    }
                    break;
                }
                case Frame.DELETE_ENTITY: {
                    long id = JsonParser.parseString(in.json(aesKey)).getAsJsonObject().get("id").getAsLong();
                    if (entities.remove(id) == null) error = ERROR_UNKNOWN_ENTITY;
                    else bump(Frame.GLOBAL);
                    break;
                }
                case Frame.UPDATE_USER_SETTINGS: {
                    JsonObject json = JsonParser.parseString(in.json(aesKey)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : json.entrySet()) userSettings.add(e.getKey(), e.getValue());
                    bump(Frame.SETTINGS);
                    break;
                }
                case Frame.GET_USER_SETTINGS:
                    answer = userSettings.toString();
                    break;
                case 0x10: // GET_DEVICE_INFO
                    answer = deviceInfo.toString();
                    break;
                case 0x84: // GET_ENTITY_STATUS
                case 0x86: { // GET_DATA_ENTITIES
                    Entity entity = entities.get(entityId);
                    if (entity == null) error = ERROR_UNKNOWN_ENTITY;
                    else answer = type == 0x84 ? entity.stateJson() : entity.dataJson();
                    break;
                }
                case Frame.REMOTE_REBOOT:
                    reboots++;
                    break;
                default:
                    error = ERROR_NOT_HANDLED;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            error = ERROR_NOT_HANDLED;
        }
        Frame reply = new Frame(error == 0 ? Frame.ACK : Frame.NAK, macBytes, in.frame() + 1)
                .entityId(entityId).versions(acknowledged);
        if (error != 0) reply.data(new byte[]{(byte) error});
        replies.add(reply);
        if (error == 0 && answer != null) {
            replies.add(new Frame(type, macBytes, in.frame() + 2).entityId(entityId).versions(versions).json(answer, aesKey));
        }
        return replies;
    }

    static JsonObject wrapped(String json) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        return object.getAsJsonObject(object.keySet().iterator().next());
    }

    /** {id, function, value} sets one function; {id, functions: [...]} sets them all. */
    public synchronized int control(JsonObject action) {
        Entity entity = entities.get(action.get("id").getAsLong());
        if (entity == null) return ERROR_UNKNOWN_ENTITY;
        if (action.has("functions")) {
            List<Long> values = new ArrayList<>();
            for (JsonElement v : action.getAsJsonArray("functions")) values.add(v.getAsLong());
            setStates(entity.id, values, -1);
        } else {
            List<Long> values = new ArrayList<>(entity.states);
            int function = action.get("function").getAsInt();
            while (values.size() <= function) values.add(0L);
            values.set(function, action.get("value").getAsLong());
            setStates(entity.id, values, function);
        }
        return 0;
    }

    // ---------------------------------------------------------------- store

    /** Adds an entity under a new id of its kind's range, as a CREATE_ENTITY does. */
    public synchronized Entity create(String kind, JsonObject data) {
        long id = rangeStart(kind);
        while (entities.containsKey(id)) id++;
        return put(id, kind, data);
    }

    /** Adds an entity under a given id (for modules with fixed ids such as the energy module). */
    public synchronized Entity put(long id, String kind, JsonObject data) {
        Entity entity = new Entity(id, kind, data);
        entity.dataVersion = bump(dataVersionOf(kind));
        entities.put(id, entity);
        return entity;
    }

    /** Changes an entity's states as the device would and tells the app's message service. */
    public synchronized void setStates(long id, List<Long> states) {
        setStates(id, states, -1);
    }

    /** As setStates, telling the listeners which function was written (-1: all). */
    public synchronized void setStates(long id, List<Long> states, int function) {
        Entity entity = entities.get(id);
        entity.states.clear();
        entity.states.addAll(states);
        entity.stateVersion = bump(stateVersionOf(entity.kind));
        tell(Frame.CONTROL_ENTITY, id, entity.stateJson());
        for (StateListener listener : new ArrayList<>(stateListeners)) listener.changed(this, entity, function);
    }

    /** Changes an entity's data as the gateway does when a device links, and tells the app's message service. */
    public synchronized void setData(long id, JsonObject data) {
        Entity entity = entities.get(id);
        entity.data = data;
        entity.dataVersion = bump(dataVersionOf(entity.kind));
        tell(Frame.UPDATE_ENTITY, id, entity.dataJson());
    }

    /** Sends the app's message service (the last announcer) an event of the type about the entity. */
    private void tell(int type, long id, String json) {
        SocketAddress to = listener;
        if (to != null) {
            try {
                send(new Frame(type, macBytes, 1).entityId(id).versions(versions).json(json, aesKey), to);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized int version(int index) {
        return versions[index];
    }

    /** Raises the global version and the given one (Frame.DEVICE_STATE, ...), as a change does. */
    public synchronized int bump(int index) {
        versions[Frame.GLOBAL]++;
        if (index != Frame.GLOBAL) versions[index]++;
        return versions[index];
    }

    private static long rangeStart(String kind) {
        switch (kind) {
            case "module": return 1L << 24;
            case "scene": return 1L << 25;
            case "scenario": return (1L << 25) + (1L << 24);
            case "room": return 1L << 26;
            case "zone": return (1L << 26) + (1L << 23);
            case "group": return 1L << 27;
            default: throw new IllegalArgumentException("Unknown entity kind " + kind);
        }
    }

    private static int dataVersionOf(String kind) {
        switch (kind) {
            case "module": return Frame.DEVICE_DATA;
            case "scene": return Frame.SCENE_DATA;
            case "scenario": return Frame.RULE_DATA;
            default: return Frame.AREA_DATA;
        }
    }

    private static int stateVersionOf(String kind) {
        return "scenario".equals(kind) ? Frame.RULE_STATE : Frame.DEVICE_STATE;
    }

    public static void main(String[] args) throws Exception {
        Fixture.main(args);
    }
}
