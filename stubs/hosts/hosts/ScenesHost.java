// Stand-in behaviour of the gateway for scenes and lighting. Playing a scene applies the actions
// it stores (its data's "entities": {id, function, value} or {id, functions}) to the devices in
// order, as the gateway runs a scene; delays and notifications have no device to act on. A
// Zigbee light set to a colour (xy 5, hue/saturation 8, temperature 9) reports that function in
// its colour pointer (10), as the light does; a group control with update_group_members sets the
// function on every member light too. Other controls change the entity's states as before.
package hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public final class ScenesHost {

    /** The value of a scene's function 0 that plays it (1 = play, 2 = stop). */
    static final long PLAY = 1;
    /** Zigbee light functions: the colour attributes and the pointer to the one in use. */
    static final int XY = 5, HUE_SATURATION = 8, TEMPERATURE = 9, POINTER = 10;

    private ScenesHost() {
    }

    /**
     * Makes the fixture's gateway run scenes and act as Zigbee lights do, and gives the fixture's
     * two bulbs every light function (0-12: switch, dim, colour, temperature, effects), reported in
     * info bytes 12 and 13.
     */
    public static void install(Fixture f) {
        for (long bulb : new long[]{f.bulb1, f.bulb2}) {
            JsonArray info = f.gateway.entities.get(bulb).data.getAsJsonArray("info");
            info.set(12, new JsonPrimitive(0xFF));
            info.set(13, new JsonPrimitive(0x0F));
        }
        f.gateway.handle(Frame.CONTROL_ENTITY, (gateway, in, reply) -> {
            JsonObject json = JsonParser.parseString(in.json(gateway.aesKey)).getAsJsonObject();
            JsonObject action = json.getAsJsonObject(json.keySet().iterator().next());
            int error = gateway.control(action);
            if (error != 0) return error;
            GatewayStandIn.Entity entity = gateway.entities.get(action.get("id").getAsLong());
            int function = action.has("function") ? action.get("function").getAsInt() : -1;
            if ("scene".equals(entity.kind) && function == 0 && action.get("value").getAsLong() == PLAY
                    && entity.data.has("entities")) {
                for (JsonElement step : entity.data.getAsJsonArray("entities")) {
                    if (step.isJsonObject() && step.getAsJsonObject().has("id")) control(gateway, step.getAsJsonObject());
                }
            } else if ("group".equals(entity.kind) && action.has("update_group_members")
                    && action.get("update_group_members").getAsBoolean()) {
                long value = entity.states.get(function);
                for (JsonElement member : entity.data.getAsJsonArray("modules")) {
                    JsonObject step = new JsonObject();
                    step.addProperty("id", member.getAsLong());
                    step.addProperty("function", function);
                    step.addProperty("value", value);
                    control(gateway, step);
                }
            } else {
                pointTo(gateway, entity, function);
            }
            return 0;
        });
    }

    /** One control as the gateway applies it to a device: its state, then the light's pointer. */
    private static void control(GatewayStandIn gateway, JsonObject action) {
        if (gateway.control(action) == 0 && action.has("function")) {
            pointTo(gateway, gateway.entities.get(action.get("id").getAsLong()), action.get("function").getAsInt());
        }
    }

    private static void pointTo(GatewayStandIn gateway, GatewayStandIn.Entity entity, int function) {
        if (!"module".equals(entity.kind) || (function != XY && function != HUE_SATURATION && function != TEMPERATURE)) return;
        List<Long> states = new ArrayList<>(entity.states);
        while (states.size() <= POINTER) states.add(0L);
        states.set(POINTER, (long) function);
        gateway.setStates(entity.id, states);
    }

    /** Adds a scene with the given actions ({id, function, value} objects) to the gateway. */
    public static long scene(Fixture f, String name, JsonObject... actions) {
        JsonObject data = new JsonObject();
        data.addProperty("name", name);
        JsonArray entities = new JsonArray();
        for (JsonObject action : actions) entities.add(action);
        data.add("entities", entities);
        return f.gateway.create("scene", data).id;
    }

    /** One scene action: set function of entity id to value. */
    public static JsonObject action(long id, int function, long value) {
        JsonObject action = new JsonObject();
        action.addProperty("id", id);
        action.addProperty("function", function);
        action.addProperty("value", value);
        return action;
    }
}
