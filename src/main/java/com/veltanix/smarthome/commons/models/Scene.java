/*
 * Models a scene as an action container whose playback state lives in state slot 0, and converts
 * it to and from a JSON object wrapped under "scene". play, pause and stop write that slot and
 * isPlaying reads it. ActionFactory builds Actions that target the same slot to play or stop the
 * scene. The scene adds no fields of its own, so copying and equality rest on the ActionContainer
 * parts.
 */
package com.veltanix.smarthome.commons.models;

import com.calex.smarthome.R;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.parsers.json.adapters.SimpleAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Class for handling scenes.
 * 
 */
public class Scene extends ActionContainer {

    // Scene values
    public static final Long VALUE_PAUSE = 0L;
    /**
     * Play is 1 here, while Rule uses 2 for play and 1 for enabled, so a raw state value can only
     * be read against its own entity type.
     */
    public static final Long VALUE_PLAY  = 1L;
    public static final Long VALUE_STOP  = 2L;

    /**
     * Builds play and stop Actions on state index 0 of the outer scene. There is no pause action.
     */
    public final class ActionFactory implements Serializable {
        public final Scene scene = Scene.this;

        public final Action play() {
            return new Action(Scene.this, 0, Scene.VALUE_PLAY);
        }
        public final Action stop() {
            return new Action(Scene.this, 0, Scene.VALUE_STOP);
        }
    }

    // -------------------- Attributes --------------------

    public ActionFactory actionFactory = new ActionFactory();

    // -------------------- Constructors and initiators --------------------

    public Scene() {}

    /**
     * Used only by copy(), and consume does the copying.
     */
    private Scene(Scene scene) {
        consume(scene);
    }

    // -------------------- Status --------------------

    public final boolean isPlaying() {
        // Calling equals on the constant gives false when slot 0 holds null.
        return VALUE_PLAY.equals(getState(0));
    }

    // -------------------- Methods --------------------

    public final void play() {
        setState(0, VALUE_PLAY);
    }

    public final void pause() {
        // Pause is 0, which is also the value slot 0 has before it is set.
        setState(0, VALUE_PAUSE);
    }

    public final void stop() {
        setState(0, VALUE_STOP);
    }

    // -------------------- Implementations --------------------

    @Override
    public final void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public final Scene copy() {
        // Builds a new Scene through the private constructor.
        return new Scene(this);
    }

    @Override
    public final boolean isEqualTo(Object object) {
        // After the type check, equality rests entirely on the container fields.
        if (this == object) return true;

        if (object instanceof Scene) {
            return super.isEqualTo(object);
        }

        return false;
    }

    // -------------------- Versioning --------------------

    @Override
    public final void updateData(Version version) {
        dataVersion = version.sceneDataVersion;
    }

    /**
     * Leaves stateVersion untouched. Only the data version is taken from Version for scenes.
     */
    @Override
    public final void updateState(Version version) {}

    // -------------------- Displaying --------------------

    @Override
    public final int getIcon() {
        return R.drawable.icon_scene;
    }

    @Override
    public final boolean isControllable() {
        return true;
    }

    // -------------------- Gson adapters --------------------

    public final static class Adapter extends SimpleAdapter implements JsonDeserializer, JsonSerializer {

 	    /**
 	     * Gson adapter that maps a Scene to and from {"scene": {...}}.
 	     */
 	    public Adapter() {
        }

        @Override
        public final JsonElement serialize(Object value, Type type, JsonSerializationContext context) {
            final Scene scene = (Scene) value;

            final JsonObject smdInfo = new JsonObject();
            smdInfo.addProperty("group", scene.groupId);
            smdInfo.addProperty("group-type", scene.groupType);
            smdInfo.addProperty("hidden", scene.hidden);
            smdInfo.addProperty("disabled", scene.disabledInUi);
            smdInfo.addProperty("smd_version", scene.smdVersion);

            // Standard
            final JsonObject sceneJson = new JsonObject();
            // Temporary scenes are written without an "id".
            if (!scene.isTemporary()) sceneJson.addProperty("id", scene.id);
            sceneJson.addProperty("name", scene.getName());
            sceneJson.addProperty("version", scene.dataVersion);

            // Actions
            final List<IAction> actions = scene.getActions();
            // Unlike Rule, "entities" is left out entirely when there are no actions.
            if (!actions.isEmpty()) sceneJson.add("entities", context.serialize(actions));

            // SMD information
            sceneJson.add("smd_info", smdInfo);

            final JsonObject wrapper = new JsonObject();
            wrapper.add("scene", sceneJson);

            return wrapper;
        }

        @Override
        public final Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            // Returns null when the input has no "scene" wrapper.
            final JsonObject sceneJson = readWrappedJsonObject(json, "scene");
            if (sceneJson != null) {
                // Standard
                Scene scene = new Scene();
                scene.id = readLong(sceneJson, "id");
                scene.setName(readString(sceneJson, "name"));
                scene.dataVersion = readInt(sceneJson, "version");

                // Actions
                scene.addActions(readList(sceneJson, "entities", context, new TypeToken<List<IAction>>() {}.getType()));

                // SMD information
                JsonObject smdInfo = readJsonObject(sceneJson, "smd_info");
                // smd_info is optional. When it is absent, those fields keep their defaults.
                if (smdInfo != null) {
                    // Standard
                    scene.groupId = readInt(smdInfo, "group");
                    scene.groupType = readInt(smdInfo, "group-type");
                    scene.hidden = readBoolean(smdInfo, "hidden");
                    scene.disabledInUi = readBoolean(smdInfo, "disabled");

                    // SMD specific
                    scene.smdVersion = readInt(smdInfo, "smd_version");
                }

                return scene;
            }

            return null;
        }
    }

}
