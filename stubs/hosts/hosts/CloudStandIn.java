// Stand-in for the account cloud, a server that can't be had here: plain HTTP on 127.0.0.1 with
// the /ics2000_api/*.php actions the app calls, written from what the app sends and parses. It
// keeps its own store: accounts (an account exists only after "add"; login checks the password
// hash), the gateways it knows (each a GatewayStandIn, reached in-process as a real gateway keeps
// a link to its cloud) and the commands relayed to them. Web links get a plain page.
package hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class CloudStandIn {

    /** An account of the cloud. */
    public static final class Account {
        public final String email;
        public String name, passwordHash;
        public boolean newsletter, cameraOnly;
        /** MACs (12 hex digits, upper case) of the account's gateways. */
        public final List<String> gateways = new ArrayList<>();
        public final Map<String, JsonObject> cameras = new LinkedHashMap<>();
        public String pushRegistrationId;

        Account(String email) {
            this.email = email;
        }
    }

    /** An extra action served under its own path (areas add theirs: energy reports, cameras, ...). */
    public interface Route {
        void answer(HttpExchange exchange, Map<String, String> params) throws IOException;
    }

    private final Map<String, Route> routes = new HashMap<>();

    /** Serves path (e.g. "/ics2000_api/p1.php") with the given route. */
    public synchronized void route(String path, Route route) {
        routes.put(path, route);
    }

    private static final class Command {
        final byte[] reply;
        Command(byte[] reply) { this.reply = reply; }
    }

    public final Map<String, Account> accounts = new HashMap<>();
    public final Map<String, GatewayStandIn> gateways = new HashMap<>();
    /** Gateways answering the cloud; one taken off keeps its store but is reported offline. */
    public final Map<String, Boolean> online = new HashMap<>();
    private final Map<Long, Command> commands = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> segments = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private HttpServer server;
    private final int port;

    public CloudStandIn(int port) {
        this.port = port;
    }

    /** The port from the app's setting smarthome.cloud (http://127.0.0.1:PORT), 18080 without it. */
    public static int configuredPort() {
        String url = System.getProperty("smarthome.cloud", "http://127.0.0.1:18080");
        return Integer.parseInt(url.replaceAll(".*:(\\d+)/?$", "$1"));
    }

    public synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, String.valueOf(e));
            }
        });
        server.start();
    }

    public void stop() {
        // Not under the lock: stopping waits for the dispatcher, which may be waiting for it.
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) running.stop(0);
    }

    /** Registers a gateway that this cloud can reach (a gateway is known to its cloud from the factory). */
    public synchronized void addGateway(GatewayStandIn gateway) {
        gateways.put(key(gateway.mac), gateway);
        online.put(key(gateway.mac), true);
    }

    /** Creates an account as account.php "add" does, and links the given gateways to it. */
    public synchronized Account addAccount(String email, String name, String passwordHash, GatewayStandIn... linked) {
        Account account = new Account(email.toLowerCase());
        account.name = name;
        account.passwordHash = passwordHash;
        for (GatewayStandIn gateway : linked) {
            account.gateways.add(key(gateway.mac));
            gateway.linkedEmail = account.email;
        }
        accounts.put(account.email, account);
        return account;
    }

    static String key(String mac) {
        return mac.replace(":", "").replace("-", "").toUpperCase();
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = params(exchange);
        Route route = routes.get(path);
        if (route != null) {
            route.answer(exchange, p);
            return;
        }
        if (!path.startsWith("/ics2000_api/")) {
            // The server root (reachability check) and the web pages the app links to.
            reply(exchange, 200, "<html><body><h1>" + path + "</h1></body></html>");
            return;
        }
        String file = path.substring("/ics2000_api/".length());
        String action = p.get("action");
        if ("log.php".equals(file)) {
            feedback.add(p.get("report"));
            reply(exchange, 200, "[]");
            return;
        }
        Account account = accounts.get(lower(p.get("email")));
        boolean authorised = account != null && account.passwordHash.equals(p.get("password_hash"));
        switch (file + " " + action) {
            case "account.php login":
                if (!authorised) {
                    reply(exchange, 401, "[\"Invalid credentials\"]");
                    return;
                }
                account.pushRegistrationId = p.get("push_regid");
                reply(exchange, 200, accountJson(account).toString());
                return;
            case "account.php add":
                reply(exchange, add(account, p));
                return;
            case "account.php check":
                reply(exchange, authorised ? 200 : 401, accountInfo(account, p.get("mac")).toString());
                return;
            case "register.php account": {
                if (!authorised || p.get("mac") == null) { reply(exchange, 401, "[]"); return; }
                if (!account.gateways.contains(key(p.get("mac")))) account.gateways.add(key(p.get("mac")));
                reply(exchange, 200, "[" + relay(p.get("mac"), p.get("command")) + "]");
                return;
            }
            case "command.php add":
                if (!authorised || !owns(account, p.get("mac"))) { reply(exchange, 401, "[]"); return; }
                reply(exchange, 200, "[\"" + relay(p.get("mac"), p.get("command")) + "\"]");
                return;
            case "command.php hex-check": {
                if (!authorised) { reply(exchange, 401, "{}"); return; }
                Command command = commands.get(Long.parseLong(p.get("command_id")));
                JsonObject json = new JsonObject();
                if (command == null || command.reply == null) {
                    json.addProperty("status", command == null ? "TIMEOUT" : "PENDING");
                } else {
                    json.addProperty("status", (command.reply[2] & 0xff) == Frame.NAK ? "REJECTED" : "CONFIRMED");
                    json.addProperty("message", Frame.hex(command.reply));
                }
                reply(exchange, 200, json.toString());
                return;
            }
            default:
                break;
        }
        GatewayStandIn gateway = authorised && owns(account, p.get("mac")) ? gateways.get(key(p.get("mac"))) : null;
        if (gateway == null) {
            reply(exchange, 401, "[]");
            return;
        }
        switch (file + " " + action) {
            case "gateway.php sync": {
                JsonArray updates = new JsonArray();
                for (GatewayStandIn.Entity entity : gateway.entities.values()) updates.add(update(gateway, entity));
                reply(exchange, 200, updates.toString());
                return;
            }
            case "gateway.php settings": {
                JsonObject json = new JsonObject();
                json.addProperty("user_settings", base64(gateway.userSettings.toString(), gateway.aesKey));
                json.addProperty("device_info", base64(gateway.deviceInfo.toString(), gateway.aesKey));
                reply(exchange, 200, json.toString());
                return;
            }
            case "gateway.php check": {
                JsonArray json = new JsonArray();
                json.add(gateway.mac);
                json.add(String.valueOf(online.get(key(gateway.mac))));
                json.add(String.valueOf(System.currentTimeMillis() / 1000));
                reply(exchange, 200, json.toString());
                return;
            }
            case "entity.php check": {
                GatewayStandIn.Entity entity = gateway.entities.get(Long.parseLong(p.get("entity_id")));
                if (entity == null) { reply(exchange, 404, "{}"); return; }
                reply(exchange, 200, update(gateway, entity).toString());
                return;
            }
            case "entity.php delete":
                gateway.entities.remove(Long.parseLong(p.get("entity_id")));
                reply(exchange, 200, "[]");
                return;
            case "entity.php get-multiple": {
                JsonArray updates = new JsonArray();
                for (String id : p.get("entity_id").replaceAll("[\\[\\]\\s]", "").split(",")) {
                    GatewayStandIn.Entity entity = id.isEmpty() ? null : gateway.entities.get(Long.parseLong(id));
                    if (entity != null) updates.add(update(gateway, entity));
                }
                reply(exchange, 200, updates.toString());
                return;
            }
            default:
                reply(exchange, 404, "[\"Unknown action\"]");
        }
    }

    /** Feedback reports received by log.php, as sent (hex of IV and ciphertext). */
    public final List<String> feedback = new ArrayList<>();

    /** account.php "add": a new account (camera-only, or pending until its gateway links to it). */
    private Object[] add(Account account, Map<String, String> p) {
        String email = lower(p.get("email"));
        boolean cameraOnly = "true".equals(p.get("ipcam_only"));
        if (email == null || !email.contains("@") || p.get("password_hash") == null) {
            return new Object[]{400, "[\"Invalid parameters\"]"};
        }
        boolean complete = account != null && (account.cameraOnly || !accountJson(account).getAsJsonArray("gateways").isEmpty());
        if (complete) {
            return new Object[]{409, "[\"Account already exists\"]"};
        }
        boolean pending = account != null;
        if (account == null) {
            account = new Account(email);
            accounts.put(email, account);
        }
        account.name = p.get("name");
        account.passwordHash = p.get("password_hash");
        account.newsletter = Boolean.parseBoolean(p.get("newsletter"));
        account.cameraOnly = cameraOnly;
        account.pushRegistrationId = p.get("push_regid");
        account.gateways.clear();
        if (!cameraOnly && p.get("mac") != null) account.gateways.add(key(p.get("mac")));
        return new Object[]{200, pending ? "[\"Pending account updated\"]" : "[\"Account created\"]"};
    }

    private void reply(HttpExchange exchange, Object[] codeAndBody) throws IOException {
        reply(exchange, (Integer) codeAndBody[0], (String) codeAndBody[1]);
    }

    /** The account named by the request's email, when its password_hash matches; else null. */
    public synchronized Account authorised(Map<String, String> p) {
        Account account = accounts.get(lower(p.get("email")));
        return account != null && account.passwordHash.equals(p.get("password_hash")) ? account : null;
    }

    /** The gateway named by the request's mac, when the authorised account owns it; else null. */
    public synchronized GatewayStandIn gatewayFor(Map<String, String> p) {
        Account account = authorised(p);
        return account != null && owns(account, p.get("mac")) ? gateways.get(key(p.get("mac"))) : null;
    }

    private boolean owns(Account account, String mac) {
        return mac != null && account.gateways.contains(key(mac)) && gateways.containsKey(key(mac));
    }

    private JsonObject accountJson(Account account) {
        JsonObject json = new JsonObject();
        json.addProperty("name", account.name);
        json.addProperty("email", account.email);
        json.addProperty("newsletter", account.newsletter);
        JsonArray list = new JsonArray();
        for (String mac : account.gateways) {
            GatewayStandIn gateway = gateways.get(mac);
            if (gateway == null || !account.email.equalsIgnoreCase(gateway.linkedEmail)) continue;
            JsonObject g = new JsonObject();
            g.addProperty("mac", mac);
            g.addProperty("aes_key", Frame.hex(gateway.aesKey));
            g.addProperty("version", gateway.deviceInfo.has("SW_revision") ? gateway.deviceInfo.get("SW_revision").getAsString() : "");
            g.addProperty("home_id", String.valueOf(gateway.homeId));
            g.addProperty("home_name", gateway.homeName);
            list.add(g);
        }
        json.add("gateways", list);
        JsonArray cameras = new JsonArray();
        for (JsonObject camera : account.cameras.values()) cameras.add(camera);
        json.add("cameras", cameras);
        return json;
    }

    private JsonObject accountInfo(Account account, String mac) {
        GatewayStandIn gateway = mac == null ? null : gateways.get(key(mac));
        boolean linked = account != null && gateway != null && account.email.equalsIgnoreCase(gateway.linkedEmail);
        JsonObject json = new JsonObject();
        json.addProperty("account_status", account != null ? "CONFIRMED" : "PENDING");
        json.addProperty("gateway_status", linked ? "CONFIRMED" : "PENDING");
        json.addProperty("mobile_device_status", linked ? "CONFIRMED" : "PENDING");
        if (linked) {
            json.addProperty("aes_key", Frame.hex(gateway.aesKey));
            json.addProperty("home_id", String.valueOf(gateway.homeId));
        }
        return json;
    }

    /** Relays a command (hex of a message or of one of its segments) to the gateway; gives the tracker id. */
    private long relay(String mac, String hex) {
        long id = ids.incrementAndGet();
        GatewayStandIn gateway = gateways.get(key(mac));
        byte[] bytes = Frame.unhex(hex);
        Frame frame = new Frame(bytes, bytes.length);
        String k = key(mac);
        if (frame.segment() > 1) {
            ByteArrayOutputStream parts = segments.get(k);
            if (parts == null) segments.put(k, parts = new ByteArrayOutputStream());
            parts.write(frame.data, 0, frame.data.length);
            commands.put(id, new Command(null));
            return id;
        }
        ByteArrayOutputStream parts = segments.remove(k);
        if (parts != null) {
            parts.write(frame.data, 0, frame.data.length);
            frame.data(parts.toByteArray());
        }
        byte[] reply = null;
        if (gateway != null && Boolean.TRUE.equals(online.get(k))) {
            List<Frame> replies = gateway.handle(frame);
            reply = replies.get(replies.size() - 1).bytes();
        }
        commands.put(id, reply == null ? null : new Command(reply));
        return id;
    }

    private static JsonObject update(GatewayStandIn gateway, GatewayStandIn.Entity entity) {
        JsonObject json = new JsonObject();
        json.addProperty("id", entity.id);
        json.addProperty("version", entity.dataVersion);
        json.addProperty("data", base64(entity.dataJson(), gateway.aesKey));
        json.addProperty("status_version", entity.stateVersion);
        if (!entity.states.isEmpty()) json.addProperty("status", base64(entity.stateJson(), gateway.aesKey));
        return json;
    }

    static String base64(String text, byte[] key) {
        return Base64.getEncoder().encodeToString(Frame.encrypt(text, key));
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase();
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    public static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html" : "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
