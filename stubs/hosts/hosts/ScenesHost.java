// Stand-in behaviour of the gateway for scenes: playing a scene applies the actions it stores
// (its data's "entities": {id, function, value} or {id, functions}) to the devices in order, as
// the gateway runs a scene; delays and notifications have no device to act on. Other controls
// change the entity's states as before.
package hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class ScenesHost {

    /** The value of a scene's function 0 that plays it (1 = play, 2 = stop). */
    static final long PLAY = 1;

    private ScenesHost() {
    }

    /** Makes the fixture's gateway run scenes when they are played. */
    public static void install(Fixture f) {
        f.gateway.handle(Frame.CONTROL_ENTITY, (gateway, in, reply) -> {
            JsonObject json = JsonParser.parseString(in.json(gateway.aesKey)).getAsJsonObject();
            JsonObject action = json.getAsJsonObject(json.keySet().iterator().next());
            int error = gateway.control(action);
            GatewayStandIn.Entity entity = gateway.entities.get(action.get("id").getAsLong());
            if (error == 0 && "scene".equals(entity.kind) && action.has("value")
                    && action.get("value").getAsLong() == PLAY && entity.data.has("entities")) {
                for (JsonElement step : entity.data.getAsJsonArray("entities")) {
                    if (step.isJsonObject() && step.getAsJsonObject().has("id")) gateway.control(step.getAsJsonObject());
                }
            }
            return error;
        });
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
