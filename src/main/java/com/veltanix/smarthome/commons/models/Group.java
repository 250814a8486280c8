/*
 * Abstract group of devices that can take on the contents of a newer copy and be converted to and
 * from a JSON "group" object. consume removes devices the update lacks, appends copies of new
 * ones, sorts into the update's order, then merges fields into the devices that were already held.
 * The Adapter resolves module ids through an EntityProvider, logging and skipping unknown ones.
 * Data and state versions follow the home's area data version and device state version.
 */
package com.veltanix.smarthome.commons.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;
import com.veltanix.smarthome.commons.models.devices.Devices;
import com.veltanix.smarthome.commons.parsers.json.adapters.SimpleAdapter;
import com.veltanix.smarthome.commons.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class Group extends Entity {

  @Override
  public abstract Group copy();

  public Group() { }

  /**
   * Because devices starts empty, consume copies every source device here, so the new group holds
   * its own device copies rather than sharing the source's instances.
   */
  protected Group(Group group) {
    consume(group);
  }

  @Override
  public final void accept(EntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public final void updateData(Version versions) {
    super.dataVersion = versions.areaDataVersion;
  }

  @Override
  public final void updateState(Version versions) {
    super.stateVersion = versions.deviceStateVersion;
  }

  @Override
  public final int getIcon() {
    return getDeviceType().icon;
  }

  public abstract DeviceType getDeviceType();

  public int getType() {
    return getDeviceType().id;
  }

  public void addDevice(Device device) {
    devices.add(device);
  }

  public void addDevices(Collection<Device> devices) {
    this.devices.addAll(devices);
  }

  public final int indexOf(Device device) {
    return devices.indexOf(device);
  }

  @Override
  public void consume(Entity object) {
    super.consume(object);
    if (object instanceof Group) {
      Group updated = (Group) object;
      this.area = updated.area;

      // Delete
      this.devices.retainAll(Collections.unmodifiableList(updated.devices));

      // Update
      List<Device> devices = new ArrayList<>(this.devices);
      // The update's devices minus those already held; each is added as a copy.
      List<Device> added = new ArrayList<>(Collections.unmodifiableList(updated.devices));
      added.removeAll(this.devices);
      for (Device device : added) {
        addDevice(device.copy());
      }

      final List<Device> updatedDevices = Collections.unmodifiableList(updated.devices);
      // Orders devices by their position in the update list. Example: held [A, B] with C appended
      // and an update of [B, A, C] sorts to [B, A, C].
      Comparator<Device> indexComparator = new Comparator<Device>() {
        @Override
        public int compare(Device lhs, Device rhs) {
          int lhsIndex = updatedDevices.indexOf(lhs);
          int rhsIndex = updatedDevices.indexOf(rhs);

          if (lhsIndex < rhsIndex) {
            return -1;
          } else if (lhsIndex > rhsIndex) {
            return 1;
          } else {
            return 0;
          }
        }
      };

      Collections.sort(this.devices, indexComparator);

      // Iterates the snapshot taken before additions, so only devices that were already held are
      // merged, and they keep their instance while taking fields from the matching update.
      for (Device device : devices) {
        int index = updated.indexOf(device);
        if (index != -1) {
          device.consume(updated.devices.get(index));
        }
      }
    }
  }

  public static final class Adapter
      extends SimpleAdapter
      implements JsonDeserializer, JsonSerializer {

    private EntityProvider provider;

    public Adapter(EntityProvider provider) {
      this.provider = provider;
    }

    @Override
    public final Object deserialize(JsonElement root,
                                    Type type,
                                    JsonDeserializationContext context) throws JsonParseException {
      // A null result here makes deserialize return null instead of a group.
      JsonObject object = readWrappedJsonObject(root, "group");
      if (object != null) {
        // The concrete Group subclass is chosen from the "device" type id.
        Group result = Devices.createGroup(readInt(object, "device"));

        result.id = readLong(object, "id");
        result.setName(readString(object, "name"));
        result.dataVersion = readInt(object, "version");

        // Module ids the provider does not know are logged and skipped, so the group can hold
        // fewer devices than the JSON lists.
        for (long deviceId : readLongArray(object, "modules", context)) {
          Device device = provider.getDevice(deviceId);

          if (device == null) {
            Log.e(String.format(Locale.US, "Unknown device %d (skipped)", deviceId));
          } else {
            result.addDevice(device);
          }
        }

        // These fields are set only when smd_info is present; when it is, ieeeAddress is also
        // reset to 0.
        JsonObject smdInfo = readJsonObject(object, "smd_info");
        if (smdInfo != null) {
          result.groupId = readInt(smdInfo, "group");
          result.groupType = readInt(smdInfo, "group-type");
          result.hidden = readBoolean(smdInfo, "hidden");
          result.disabledInUi = readBoolean(smdInfo, "disabled");
          result.smdVersion = readInt(smdInfo, "smd_version");
          result.ieeeAddress = 0L;
        }

        return result;
      } else {
        return null;
      }
    }

    @Override
    public final JsonElement serialize(Object object, Type type, JsonSerializationContext context) {
      Group source = (Group) object;

      JsonObject smdInfo = new JsonObject();
      smdInfo.addProperty("group", source.groupId);
      smdInfo.addProperty("group-type", source.groupType);
      smdInfo.addProperty("hidden", source.hidden);
      smdInfo.addProperty("disabled", source.disabledInUi);
      smdInfo.addProperty("smd_version", source.smdVersion);

      JsonObject groupObject = new JsonObject();
      // Groups for which isTemporary is true are written without an id.
      if (!source.isTemporary()) {
        groupObject.addProperty("id", source.id);
      }
      // A null name is written as an empty string.
      groupObject.addProperty("name", source.getName() == null ? "" : source.getName());
      groupObject.addProperty("device", source.getType());
      groupObject.addProperty("version", source.dataVersion);

      // Devices are written as ids only; deserialize resolves them back through the provider.
      List<Long> modules = new ArrayList<>(source.devices.size());
      for (Device device : source.devices) {
        modules.add(device.id);
      }
      groupObject.add("modules", context.serialize(modules));
      groupObject.add("smd_info", smdInfo);

      JsonObject result = new JsonObject();
      result.add("group", groupObject);

      return result;
    }
  }

  // Area of the group.
  public Area area;

  // List of devices assigned with this group
  public List<Device> devices = new ArrayList<>();

}
