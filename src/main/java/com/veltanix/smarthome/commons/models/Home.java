/*
 * In-memory store of one home's entities keyed by id, seeded with six virtual modules. The Adapter
 * reads just the id and name from a gateway JSON object. processUpdates merges cloud updates in
 * two passes: entities parsed without the home are added or have their properties refreshed, then
 * entities parsed against the home are consumed into the stored ones. uses reports whether any
 * scene or rule references an entity, and equality depends on the id alone.
 */
package com.veltanix.smarthome.commons.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.veltanix.smarthome.commons.models.cloud.Update;
import com.veltanix.smarthome.commons.models.devices.virtual.CameraModule;
import com.veltanix.smarthome.commons.models.devices.virtual.EnergyModule;
import com.veltanix.smarthome.commons.models.devices.virtual.LocationModule;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.models.devices.virtual.SystemModule;
import com.veltanix.smarthome.commons.models.devices.virtual.WeatherModule;
import com.veltanix.smarthome.commons.parsers.json.EntityParser;
import com.veltanix.smarthome.commons.parsers.json.adapters.SimpleAdapter;
import com.veltanix.smarthome.ics1000.models.Location;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Home extends EntityContainer {

  public static final class Adapter
      extends SimpleAdapter
      implements JsonDeserializer {

    @Override
    public final Object deserialize(
        JsonElement gatewayElement,
        Type type,
        JsonDeserializationContext context
    ) throws JsonParseException {
      if (gatewayElement instanceof JsonObject) {
        JsonObject gatewayJson = gatewayElement.getAsJsonObject();
        Home result = new Home();
        // home_id arrives as a string; a missing or non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        result.id = Long.parseLong(readString(gatewayJson, "home_id"));
        result.name = readString(gatewayJson, "home_name");
        return result;
      } else {
        return null;
      }
    }
  }


  /**
   * Each virtual module is stored under its own id, so a later add with the same id goes to the
   * same key.
   */
  public Home() {
    add(new EnergyModule());
    add(new WeatherModule());
    add(new SecurityModule());
    add(new CameraModule());
    add(new LocationModule());
    add(new SystemModule());
  }

  public final void add(Entity entity) {
    super.put(entity.id, entity);
  }

  public final void update(Entity entity) {
    super.put(entity.id, entity);
  }

  public final void updateOrAdd(List<? extends Entity> entities) {
    for (Entity entity : entities) {
      // A known id keeps its stored instance and takes the new properties; an unknown id is stored
      // as given.
      if (super.containsKey(entity.id)) {
        super.getEntity(entity.id).consumeEntityProperties(entity);
      } else {
        add(entity);
      }
    }
  }

  public final void processUpdates(List<Update> updates) {
    updateOrAdd(EntityParser.fromUpdates(updates, null));
    // Consume updates
    for (Entity update : EntityParser.fromUpdates(updates, this)) {
      getEntity(update.id).consume(update);
    }
  }

  public final boolean uses(Entity entity) {
    // The matching scenes are collected, but only whether the list is empty affects the result.
    List<Object> usages = new ArrayList<>();

    for (Scene scene : getScenes()) {
      if (scene.uses(entity)) {
        usages.add(scene);
      }
    }

    return !usages.isEmpty() || !findRuleUsages(entity).isEmpty();
  }

  private List<Rule> findRuleUsages(Entity entity) {
    List<Rule> result = new ArrayList<>();
    for (Rule rule : getRules()) {
      if (rule.uses(entity)) {
        result.add(rule);
      }
    }
    return result;
  }

  private List<Scene> getScenes() {
    List<Scene> scenes = new ArrayList<>();

    for (Entity entity : this.getEntities()) {
      // An entity counts as a scene only if its id lies in the SCENE range and it is a Scene
      // instance; getRules applies the same double check for rules.
      if (EntityRange.SCENE.contains(entity.id)
          && entity instanceof Scene) {
        scenes.add((Scene) entity);
      }
    }

    return scenes;
  }

  private List<Rule> getRules() {
    List<Rule> rules = new ArrayList<>();

    for (Entity entity : this.getEntities()) {
      if (EntityRange.RULE.contains(entity.id)
          && entity instanceof Rule) {
        rules.add((Rule) entity);
      }
    }

    return rules;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into an int, matching equals, which compares ids only, so name and
    // entities play no part.
    return (int) (id ^ (id >>> 32));
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }

    if (object instanceof Home) {
      Home other = (Home) object;
      return this.id == other.id;
    }

    return false;
  }

  public final void delete(Entity entity) {
    // Removes by id straight from entities, skipping put and the other helpers.
    entities.remove(entity.id);
  }

  public String name = "Home";

  public long magicNumber;

  public long id;

  public Location location = new Location();

  public Gateway gateway;

  public Version versions = new Version();

  public double costPerKwh;
}
