// Rules of the seeded home, stored in the gateway stand-in as "scenario" entities in the form the
// app's Rule adapter writes: triggers as timers and "function" checks in "if", conditions as "all"
// checks and time frames, actions in "entities", a push notification in "notify".
package hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;

public final class RulesHost {

    private static final String EVERY_DAY = "\"day\":[1,2,3,4,5,6,7],\"week\":[1,2,3,4,5],\"type\":2,"
            + "\"month\":[1,2,3,4,5,6,7,8,9,10,11,12]";
    private static final String SMD_INFO = "\"smd_info\":{\"group\":0,\"group-type\":0,\"hidden\":%b,"
            + "\"disabled\":false,\"smd_version\":0}";

    /** Lamp on at sunset (active); hall motion alert at night with a notification, the chime, the lamp, a colour and two effects (off); a hidden rule. */
    public final long sunsetRule, sensorRule, hiddenRule;
    /** A room "Hall" with a motion sensor and a colour bulb, for triggers and colour actions. */
    public final long hall, motionSensor, colourBulb;

    private RulesHost(Fixture f) {
        this.gateway = f.gateway;
        motionSensor = gateway.create("module", json("{\"name\":\"Hall motion\",\"device\":4}")).id;
        JsonObject bulb = json("{\"name\":\"Colour bulb\",\"device\":35}");
        JsonArray info = new JsonArray();
        for (int b : new int[]{0, 0, 0x04, 0x01, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}) info.add(b);
        bulb.add("info", info);
        colourBulb = gateway.create("module", bulb).id;
        hall = gateway.create("room", json("{\"name\":\"Hall\",\"modules\":[" + motionSensor + "," + colourBulb + "]}")).id;
        gateway.entities.get(f.zone).data.getAsJsonArray("rooms").add(hall);
        sunsetRule = rule("Lamp at sunset", true, false,
                "\"timers\":[{" + EVERY_DAY + ",\"time\":{\"type\":1,\"random\":0,\"offset\":0}}],"
                        + "\"timeframes\":[],\"if\":{},\"notify\":\"\","
                        + "\"entities\":[{\"id\":" + f.lamp + ",\"function\":0,\"value\":1}]");
        sensorRule = rule("Sensor alert", false, false,
                "\"timers\":[],\"timeframes\":[{\"start\":{" + EVERY_DAY + ",\"time\":{\"type\":3,\"random\":0,\"time\":\"22:00\"}},"
                        + "\"stop\":{" + EVERY_DAY + ",\"time\":{\"type\":2,\"random\":0,\"offset\":0}}}],"
                        + "\"if\":{\"module\":{\"id\":" + motionSensor + ",\"type\":1,\"check\":\"function\",\"function\":0,\"op\":\"=\",\"value\":1}},"
                        + "\"notify\":\"Sensor|Motion in the hall\","
                        + "\"entities\":[{\"id\":" + f.chime + ",\"function\":0,\"value\":1},"
                        + "{\"id\":" + f.lamp + ",\"function\":0,\"value\":1},"
                        + "{\"id\":" + colourBulb + ",\"function\":5,\"value\":1742357627},"
                        + "{\"id\":" + colourBulb + ",\"function\":10,\"value\":5},"
                        // function 11, effects: disco 2 s (type bit 29, duration bits 16-27), colour loop 4 s
                        + "{\"id\":" + colourBulb + ",\"function\":11,\"value\":537001984},"
                        + "{\"id\":" + colourBulb + ",\"function\":11,\"value\":262144}]");
        hiddenRule = rule("[security,android] Rule 01", true, true,
                "\"timers\":[],\"timeframes\":[],\"if\":{},\"notify\":\"\",\"entities\":[]");
    }

    private final GatewayStandIn gateway;

    /** Seeds the rules in the fixture's gateway, each with its state 1 (active) or 0 as the gateway keeps it. */
    public static RulesHost install(Fixture f) {
        return new RulesHost(f);
    }

    /** Switches a rule on or off in the gateway, as an update from another phone does. */
    public void setActive(long id, boolean active) {
        synchronized (gateway) {
            GatewayStandIn.Entity rule = gateway.entities.get(id);
            rule.data.addProperty("active", active);
            rule.dataVersion = gateway.bump(Frame.RULE_DATA);
        }
    }

    /** The data of the gateway's rule of the given name, or null. */
    public JsonObject stored(String name) {
        synchronized (gateway) {
            for (GatewayStandIn.Entity entity : gateway.entities.values()) {
                if (entity.kind.equals("scenario") && name.equals(entity.data.get("name").getAsString())) return entity.data;
            }
        }
        return null;
    }

    private long rule(String name, boolean active, boolean hidden, String body) {
        JsonObject data = json("{\"name\":\"" + name + "\",\"interval\":0,\"active\":" + active
                + ",\"timeout\":0," + body + "," + String.format(SMD_INFO, hidden) + "}");
        long id = gateway.create("scenario", data).id;
        gateway.setStates(id, Collections.singletonList(active ? 1L : 0L));
        return id;
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
