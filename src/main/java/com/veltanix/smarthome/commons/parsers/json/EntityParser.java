/*
 * Converts whole entities between JSON and model objects. toJson and createFullDeserializer build
 * the same large Gson setup for entities, actions, conditions and time values. They differ only in
 * whether the adapters that take an EntityProvider get null or a real provider. fromUpdates walks
 * a list of cloud updates and parses each one's data into an Entity, using either that full setup
 * or a reduced set of deserializers, then stamps the entity's state version. When a provider is
 * present, it also parses the update's stored state as an EntityAction and executes it on the new
 * entity.
 */
package com.veltanix.smarthome.commons.parsers.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.veltanix.smarthome.commons.exceptions.MissingEntityException;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityProvider;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.Zone;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.ActionSequence;
import com.veltanix.smarthome.commons.models.actions.Delay;
import com.veltanix.smarthome.commons.models.actions.EntityAction;
import com.veltanix.smarthome.commons.models.actions.GroupAction;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.actions.Notification;
import com.veltanix.smarthome.commons.models.actions.RandomDelay;
import com.veltanix.smarthome.commons.models.cloud.Update;
import com.veltanix.smarthome.commons.models.conditions.And;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.conditions.Not;
import com.veltanix.smarthome.commons.models.conditions.Or;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.models.conditions.Xor;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.time.Date;
import com.veltanix.smarthome.commons.models.time.Day;
import com.veltanix.smarthome.commons.models.time.FixedTime;
import com.veltanix.smarthome.commons.models.time.Month;
import com.veltanix.smarthome.commons.models.time.MonthDate;
import com.veltanix.smarthome.commons.models.time.Sunrise;
import com.veltanix.smarthome.commons.models.time.Sunset;
import com.veltanix.smarthome.commons.models.time.Time;
import com.veltanix.smarthome.commons.models.time.Week;
import com.veltanix.smarthome.commons.models.time.WeekDate;
import com.veltanix.smarthome.commons.parsers.json.adapters.AreaDeserializer;
import com.veltanix.smarthome.commons.parsers.json.adapters.GroupDeserializer;
import com.veltanix.smarthome.commons.parsers.json.adapters.RuleDeserializer;
import com.veltanix.smarthome.commons.parsers.json.adapters.SceneDeserializer;
import com.veltanix.smarthome.commons.parsers.json.adapters.ZoneDeserializer;
import com.veltanix.smarthome.commons.utils.Log;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class EntityParser {

    /**
     * Serializes an {@link Entity} to JSON.
     *
     * @return String containing the JSON representation of the {@link Entity}.
     */
    public static String toJson(Entity entity) {
        // A new Gson is built on every call. For a given class, Gson tries exact-class
        // registrations such as Zone or Action before the hierarchy adapters for Entity, IAction
        // and ICondition, which cover the remaining subclasses.
        return new GsonBuilder()
                .setExclusionStrategies(new AnnotationExclusionStrategy())
                .disableHtmlEscaping()
                .registerTypeHierarchyAdapter(Entity.class, new Entity.Adapter())
                .registerTypeAdapter(Zone.class, new Zone.Adapter(null))
                .registerTypeAdapter(Area.class, new Area.Adapter(null))
                .registerTypeAdapter(Rule.class, new Rule.Adapter())
                .registerTypeAdapter(Scene.class, new Scene.Adapter())
                .registerTypeAdapter(Device.class, new Device.Adapter())
                .registerTypeAdapter(Group.class, new Group.Adapter(null))
                .registerTypeHierarchyAdapter(IAction.class, new IAction.Adapter())
                .registerTypeAdapter(EntityAction.class, new EntityAction.Adapter())
                .registerTypeAdapter(Action.class, new Action.Adapter(null))
                .registerTypeAdapter(GroupAction.class, new GroupAction.Adapter(null))
                .registerTypeAdapter(ActionSequence.class, new ActionSequence.Adapter(null))
                .registerTypeAdapter(Delay.class, new Delay.Adapter())
                .registerTypeAdapter(RandomDelay.class, new RandomDelay.Adapter())
                .registerTypeAdapter(Notification.class, new Notification.Adapter())
                .registerTypeAdapter(Time.class, new Time.Adapter())
                .registerTypeAdapter(FixedTime.class, new FixedTime.Adapter())
                .registerTypeAdapter(Sunrise.class, new Sunrise.Adapter())
                .registerTypeAdapter(Sunset.class, new Sunset.Adapter())
                .registerTypeAdapter(Date.class, new Date.Adapter())
                .registerTypeAdapter(WeekDate.class, new WeekDate.Adapter())
                .registerTypeAdapter(MonthDate.class, new MonthDate.Adapter())
                .registerTypeAdapter(Day.class, new Day.Adapter())
                .registerTypeAdapter(Week.class, new Week.Adapter())
                .registerTypeAdapter(Month.class, new Month.Adapter())
                .registerTypeHierarchyAdapter(ICondition.class, new ICondition.Adapter())
                .registerTypeAdapter(And.class, new And.Adapter())
                .registerTypeAdapter(Or.class, new Or.Adapter())
                .registerTypeAdapter(Xor.class, new Xor.Adapter())
                .registerTypeAdapter(Not.class, new Not.Adapter())
                .registerTypeAdapter(RelationalOperator.class, new RelationalOperator.Adapter())
                .registerTypeAdapter(Timer.class, new Timer.Adapter())
                .registerTypeAdapter(TimeFrame.class, new TimeFrame.Adapter())
                .registerTypeAdapter(Condition.class, new Condition.Adapter(null))
                .create()
                .toJson(entity);
    }

    /**
     * Deserializes an {@link List} of {@link Entity entities} from a {@link List} of {@link Update updates}.
     *
     * @param updates List of updates
     * @param provider An {@link EntityProvider} which will be used to retrieve {@link Entity entities}.
     * @return {@link List} of {@link Entity entities} as specified in the {@link List} of {@link Update updates}.
     */
    public static List<Entity> fromUpdates(List<Update> updates, EntityProvider provider) {
        Gson gson;
        // With a provider, the full adapter set from createFullDeserializer is used, and the state
        // step below runs.
        if (provider != null) {
            gson = createFullDeserializer(provider);
        } else {
            // Without a provider, this smaller Gson uses dedicated deserializers for zones, areas,
            // groups, scenes and rules. It registers no action or condition adapters.
            gson = new GsonBuilder()
                    .setExclusionStrategies(new AnnotationExclusionStrategy())
                    .disableHtmlEscaping()
                    .registerTypeAdapter(Entity.class, new Entity.Adapter())
                    .registerTypeAdapter(Zone.class, new ZoneDeserializer())
                    .registerTypeAdapter(Area.class, new AreaDeserializer())
                    .registerTypeAdapter(Device.class, new Device.Adapter())
                    .registerTypeAdapter(Group.class, new GroupDeserializer())
                    .registerTypeAdapter(Scene.class, new SceneDeserializer())
                    .registerTypeAdapter(Rule.class, new RuleDeserializer())
                    .create();
        }

        // Each update is handled on its own. A caught failure on one is logged and the loop moves
        // on, so the result can be shorter than the input.
        List<Entity> entities = new ArrayList<>();
        for (Update update : updates) {
            try {
                // Entity.class is requested, so the registered Entity adapter reads the data.
                Entity entity = gson.fromJson(update.getDataJson(), Entity.class);

                if (entity != null) {
                    // The version is copied from the update before the entity is added, so every
                    // returned entity carries its update's stateVersion.
                    entity.stateVersion = update.stateVersion;
                    entities.add(entity);
                } else {
                    // The log line includes the entity id and the raw data so the failing update
                    // can be found. The continue also skips the state step, which needs a non-null
                    // entity.
                    Log.e("Could not deserialize " + update.entityId + " from " + update.getDataJson());
                    continue;
                }

                // State is applied only when a provider exists. The reduced Gson above registers
                // no EntityAction adapter.
                if (provider != null) {
                    // A single trailing NUL character is dropped before parsing, so "{...}\0"
                    // becomes "{...}". A null stateJson passes through unchanged, Gson returns
                    // null for it, and the block below is skipped.
                    String stateString = (update.stateJson != null && update.stateJson.endsWith("\0"))
                            ? update.stateJson.substring(0, update.stateJson.length() - 1)
                            : update.stateJson;
                    EntityAction eventState = gson.fromJson(stateString, EntityAction.class);
                    if (eventState != null) {
                        // The parsed action is pointed at the entity just built before its execute
                        // method runs.
                        eventState.entity = entity;
                        eventState.execute();
                    }
                }
            } catch (MissingEntityException e) {
                Log.e(e.getMessage());
                Log.w(String.format("Skipping update %s", update));
            } catch (NullPointerException e) {
                Log.e("Error parsing entity (" + update.entityId + "): " + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.e("Error parsing entity (" + update.entityId + "): " + e.getMessage());
            }
        }

        // Entities come back in update order, minus the updates that were skipped.
        return entities;
    }

    /**
     * Builds a new Gson on each call with the same registrations as toJson. Here the provider is
     * passed to the Zone, Area, Group, Action, GroupAction, ActionSequence and Condition adapters.
     */
    public static Gson createFullDeserializer(EntityProvider provider) {
        return new GsonBuilder()
                .setExclusionStrategies(new AnnotationExclusionStrategy())
                .disableHtmlEscaping()
                .registerTypeHierarchyAdapter(Entity.class, new Entity.Adapter())
                .registerTypeAdapter(Zone.class, new Zone.Adapter(provider))
                .registerTypeAdapter(Area.class, new Area.Adapter(provider))
                .registerTypeAdapter(Rule.class, new Rule.Adapter())
                .registerTypeAdapter(Scene.class, new Scene.Adapter())
                .registerTypeAdapter(Device.class, new Device.Adapter())
                .registerTypeAdapter(Group.class, new Group.Adapter(provider))
                .registerTypeHierarchyAdapter(IAction.class, new IAction.Adapter())
                .registerTypeAdapter(EntityAction.class, new EntityAction.Adapter())
                .registerTypeAdapter(Action.class, new Action.Adapter(provider))
                .registerTypeAdapter(GroupAction.class, new GroupAction.Adapter(provider))
                .registerTypeAdapter(ActionSequence.class, new ActionSequence.Adapter(provider))
                .registerTypeAdapter(Delay.class, new Delay.Adapter())
                .registerTypeAdapter(RandomDelay.class, new RandomDelay.Adapter())
                .registerTypeAdapter(Notification.class, new Notification.Adapter())
                .registerTypeAdapter(Time.class, new Time.Adapter())
                .registerTypeAdapter(FixedTime.class, new FixedTime.Adapter())
                .registerTypeAdapter(Sunrise.class, new Sunrise.Adapter())
                .registerTypeAdapter(Sunset.class, new Sunset.Adapter())
                .registerTypeAdapter(Date.class, new Date.Adapter())
                .registerTypeAdapter(WeekDate.class, new WeekDate.Adapter())
                .registerTypeAdapter(MonthDate.class, new MonthDate.Adapter())
                .registerTypeAdapter(Day.class, new Day.Adapter())
                .registerTypeAdapter(Week.class, new Week.Adapter())
                .registerTypeAdapter(Month.class, new Month.Adapter())
                .registerTypeHierarchyAdapter(ICondition.class, new ICondition.Adapter())
                .registerTypeAdapter(And.class, new And.Adapter())
                .registerTypeAdapter(Or.class, new Or.Adapter())
                .registerTypeAdapter(Xor.class, new Xor.Adapter())
                .registerTypeAdapter(Not.class, new Not.Adapter())
                .registerTypeAdapter(RelationalOperator.class, new RelationalOperator.Adapter())
                .registerTypeAdapter(Timer.class, new Timer.Adapter())
                .registerTypeAdapter(TimeFrame.class, new TimeFrame.Adapter())
                .registerTypeAdapter(Condition.class, new Condition.Adapter(provider))
                .create();
    }
}
