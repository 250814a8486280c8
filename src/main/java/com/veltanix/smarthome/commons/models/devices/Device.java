/*
 * Base model for a device entity. Subclasses supply the type descriptor, the connect texts and the
 * options, and the base derives the icon and numeric type from that descriptor. It decides
 * controllability from the marker interfaces a subclass implements. The nested Adapter converts
 * between the model and a JSON object wrapped under a module key. It picks the concrete subclass
 * through Devices.createDevice from the numeric device field and writes back with getType(), so an
 * unrecognised id survives a round trip.
 */
package com.veltanix.smarthome.commons.models.devices;

import android.content.Context;

import com.calex.smarthome.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityVisitor;
import com.veltanix.smarthome.commons.models.Version;
import com.veltanix.smarthome.commons.parsers.json.adapters.SimpleAdapter;
import com.veltanix.smarthome.commons.utils.Debugging;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Device extends Entity {
    /**
     * Copy constructor for subclasses: consume takes the other device's Entity state and then its
     * area.
     */
    protected Device(final Device device) {
        super();

        consume(device);
    }

    public Device() {
        super();
    }

    @Override
    public final void accept(final EntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Final, so subclasses can't skip the area copy. An entity that is not a Device gets only the
     * base consume.
     */
    @Override
    public final void consume(final Entity entity) {
        super.consume(entity);

        if (entity instanceof Device) {
            final Device device = (Device) entity;
            area = device.area;
        }
    }

    /**
     * Takes the device-specific data version from the shared metadata. updateState does the same
     * for the state version.
     */
    @Override
    public final void updateData(final Version metadata) {
        this.dataVersion = metadata.deviceDataVersion;
    }

    @Override
    public final void updateState(final Version metadata) {
        this.stateVersion = metadata.deviceStateVersion;
    }

    @Override
    public int getIcon() {
        return getDeviceType().icon;
    }

    public int getType() {
        return getDeviceType().id;
    }

    public abstract DeviceType getDeviceType();

    public abstract String getConnectIntroduction(final Context context);

    public abstract List<ConnectOption> getConnectOptions();

    /**
     * Actuators, dimmers and switches are always controllable. Security and connectible devices
     * are controllable only when developer mode is on.
     */
    @Override
    public boolean isControllable() {
        return this instanceof IActuator ||
                this instanceof IDimmer ||
                this instanceof ISwitch ||
                (Debugging.isDeveloper() && this instanceof ISecurityDevice) ||
                (Debugging.isDeveloper() && this instanceof IConnectible);
    }

    /**
     * Unpaired means info equals a list of sixteen Integer zeros. A null info, or a list of
     * another length, counts as paired.
     */
    public boolean isPaired() {
        return !Collections.nCopies(16, 0).equals(this.info);
    }

    public String getConnectTitle() {
        return ApplicationContext.getInstance().getString(R.string.connect_device);
    }

    public Area area;

    @Override
    public abstract Device copy();

    public static final class Adapter extends SimpleAdapter implements JsonSerializer, JsonDeserializer {
        @Override
        public Object deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context)
                throws JsonParseException {
            // When no module object is read, the method returns null.
            final JsonObject wrapper = readWrappedJsonObject(json, "module");

            if (wrapper != null) {
                // The subclass comes from the numeric device field, so an unknown id still gives a
                // FutureDevice that keeps that id.
                final Device device = Devices.createDevice(readInt(wrapper, "device"));
                device.id = readLong(wrapper, "id");
                device.setName(readString(wrapper, "name"));

                device.dataVersion = readInt(wrapper, "version");

                final JsonElement info = wrapper.get("info");

                // Each optional key is read only when it is present with the expected JSON shape;
                // otherwise the device keeps its own value.
                if (info != null && info instanceof JsonArray) {
                    device.setInfo(readList(wrapper, "info", context, new TypeToken<List<Integer>>() {
                    }.getType(), Collections.nCopies(16, 0)));
                }

                final JsonElement maximum = wrapper.get("group_capacity");

                if (maximum != null && maximum instanceof JsonPrimitive && maximum.getAsJsonPrimitive().isNumber()) {
                    device.setMaximumGroupSize(readInt(wrapper, "group_capacity"));
                }

                final JsonElement groups = wrapper.get("groups");

                if (groups != null && groups instanceof JsonArray) {
                    device.groups = readList(wrapper, "groups", context, new TypeToken<List<Long>>() {
                    }.getType(), Collections.<Long>emptyList());
                }

                final JsonObject smd = readJsonObject(wrapper, "smd_info");

                if (smd != null) {
                    device.groupId = readInt(smd, "group");
                    device.groupType = readInt(smd, "group-type");

                    device.hidden = readBoolean(smd, "hidden");
                    device.disabledInUi = readBoolean(smd, "disabled");

                    device.smdVersion = readInt(smd, "smd_version");

                    // extended_address holds up to eight byte values, least significant first.
                    // More than eight overflows the eight-byte buffer and throws.
                    final List<Integer> address = readList(smd, "extended_address", context,
                            new TypeToken<List<Integer>>() {
                            }.getType(), Collections.nCopies(8, 0x00));

                    final ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);

                    // The cast keeps the low eight bits, so 255 becomes byte -1 and reads back as
                    // 0xFF within the long.
                    for (final int b : address) {
                        buffer.put((byte) b);
                    }

                    // Rewinding makes getLong read from position 0, and unfilled high bytes stay
                    // zero. Example: [1,0,0,0,0,0,0,0] gives ieeeAddress 1.
                    buffer.rewind();

                    device.ieeeAddress = buffer.getLong();
                }

                return device;
            }

            return null;
        }

        @Override
        public JsonElement serialize(final Object o, final Type type, final JsonSerializationContext context) {
            final Device device = (Device) o;

            // Mirrors the reader: the long is written little-endian and each byte is masked to
            // 0-255, so ieeeAddress 1 becomes [1,0,0,0,0,0,0,0].
            final byte[] ieee = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(device.ieeeAddress).array();
            final List<Integer> address = new ArrayList<>(ieee.length);

            for (final byte b : ieee) {
                address.add(b & 0xFF);
            }

            final JsonObject smd = new JsonObject();

            smd.addProperty("group", device.groupId);
            smd.addProperty("group-type", device.groupType);

            smd.addProperty("hidden", device.hidden);
            smd.addProperty("disabled", device.disabledInUi);

            smd.addProperty("smd_version", device.smdVersion);

            smd.add("extended_address", context.serialize(address));

            final JsonObject wrapper = new JsonObject();

            // A temporary device is written without an id.
            if (!device.isTemporary()) {
                wrapper.addProperty("id", device.id);
            }

            // A null name is written as an empty string. group_capacity and groups are read by
            // deserialize but not written here.
            wrapper.addProperty("name", device.getName() != null ? device.getName() : "");
            wrapper.addProperty("device", device.getType());
            wrapper.addProperty("version", device.dataVersion);

            wrapper.add("info", context.serialize(device.info));
            wrapper.add("smd_info", smd);

            final JsonObject json = new JsonObject();
            json.add("module", wrapper);

            return json;
        }
    }
}
