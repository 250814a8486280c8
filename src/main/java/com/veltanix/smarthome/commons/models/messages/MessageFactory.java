/*
 * Builds outgoing gateway messages, one method per command. Each instance method serializes a
 * payload to JSON with Gson or EntityParser, starts from a blank 43-byte Message header, and fills
 * in frame number 1, a message type, the MAC address of the held gateway and a fresh magic number.
 * Most methods also set an entity ID, and all but next() attach their payload through
 * Message.setData(String), which encrypts it. The MAC address has to be written before that call,
 * because the encryption key is found from the header's MAC bytes.
 */
package com.veltanix.smarthome.commons.models.messages;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityUtil;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.ActionSequence;
import com.veltanix.smarthome.commons.models.actions.EntityAction;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeDevice;
import com.veltanix.smarthome.commons.parsers.json.ActionParser;
import com.veltanix.smarthome.commons.parsers.json.AnnotationExclusionStrategy;
import com.veltanix.smarthome.commons.parsers.json.EntityParser;
import com.veltanix.smarthome.commons.parsers.json.objects.DeleteJson;
import com.veltanix.smarthome.commons.parsers.json.objects.LearnMessage;
import com.veltanix.smarthome.commons.utils.Bytes;

import java.util.List;

import org.json.JSONException;

/**
 * Factory class that creates communication messages to exchange data with a gateway.
 */
public final class MessageFactory {

    /**
     * Read again by every instance method as it builds, so assigning another gateway here changes
     * the MAC address and key of every later message.
     */
    public Gateway gateway;

    /**
     * Constructs a new message factory.
     *
     * @param gateway The gateway for which messages get created.
     */
    public MessageFactory(Gateway gateway) {
        this.gateway = gateway;
    }

    /**
     * Wraps the learn payload built for this device and channel in a LEARN_MODULE message aimed at
     * the device's entity ID.
     */
    public final Message connect(Device device, int channel) {
        // Make the json string containing all the data for the learn command.
        LearnMessage learnMessage = LearnMessage.createBrelLearnMessage(device, channel);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();

        String json = gson.toJson(learnMessage);

        // Make the message
        Message message = new Message();
        message.setFrameNumber(1);
        message.setMessageType(MessageType.LEARN_MODULE);
        // Must come before setData: the header starts all zero, and setData looks up the Gateway
        // instance by these MAC bytes to get its AES key.
        message.setMacAddress(Bytes.macAddressToBytes(gateway.macAddress));
        message.setMagicNumber();
        // Throws IllegalArgumentException if the ID is outside 0 to 4294967295, before any payload
        // is encrypted.
        message.setEntityId(device.id);
        // Encrypts the JSON with a random 16-byte IV placed in front of the ciphertext and writes
        // their combined length into header bytes 41-42. It throws MessageDataTooBigException once
        // that total reaches 8192 bytes.
        message.setData(json);

        // Return the message.
        return message;
    }

    public final Message connect(Device device, int type, int method) throws JSONException {
        // Make the json string containing all the data for the learn command.
        LearnMessage learnMessage;

        // In this case Zigbee devices also pass their short ID.
        if (device instanceof ZigbeeDevice && method == 2 && type == 1) {
            learnMessage = new LearnMessage(device, type, method, ((ZigbeeDevice) device).getShortId());
        } else {
            // Non-Zigbee devices, and Zigbee devices with any other type and method pair, are
            // learned without a short ID.
            learnMessage = new LearnMessage(device, type, method);
        }

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();

        String json = gson.toJson(learnMessage);

        // Make the message
        Message message = new Message();
        message.setFrameNumber(1);
        message.setMessageType(MessageType.LEARN_MODULE);
        message.setMacAddress(Bytes.macAddressToBytes(gateway.macAddress));
        message.setMagicNumber();
        message.setEntityId(device.id);
        message.setData(json);

        // Return the message.
        return message;
    }

    /**
     * Serializes the whole entity action as the CONTROL_ENTITY payload, using the project's action
     * adapters and skipping fields excluded by AnnotationExclusionStrategy.
     */
    public final Message createControlMessage(EntityAction entityAction) throws JSONException {
        String dataJson;

        // Set the data JSON.
        // Ignore the fields with the @Exclude annotation.
        GsonBuilder builder = new GsonBuilder().setExclusionStrategies(new AnnotationExclusionStrategy());

        builder.disableHtmlEscaping();
        // The hierarchy adapter handles Action and all of its subclasses, while the other two
        // adapters match only the exact EntityAction and ActionSequence types.
        Gson gson = builder
                .registerTypeHierarchyAdapter(Action.class, new ActionParser.ActionAdapter())
                .registerTypeAdapter(EntityAction.class, new EntityAction.Adapter())
                .registerTypeAdapter(ActionSequence.class, new ActionParser.ActionSequenceAdapter())
                .create();
        // Passing EntityAction.class makes Gson choose the serializer from that declared type
        // rather than from the object's runtime subclass.
        dataJson = gson.toJson(entityAction, EntityAction.class);

        // Make the message
        Message message = new Message();
        message.setFrameNumber(1);
        message.setMessageType(MessageType.CONTROL_ENTITY);
        message.setMacAddress(Bytes.macAddressToBytes(gateway.macAddress));
        message.setMagicNumber();
        message.setEntityId(entityAction.entity.id);
        message.setData(dataJson);

        // Return the message.
        return message;
    }

    /**
     * Unlike update, this also copies the entity ID into the two-byte smart device field at header
     * bytes 33-34.
     */
    public final Message create(Entity entity) throws JSONException {
        // Set the data JSON.
        String dataJson = EntityParser.toJson(entity);

        // Make the message
        Message message = new Message();
        message.setFrameNumber(1);
        message.setMessageType(MessageType.CREATE_ENTITY);
        message.setMacAddress(Bytes.macAddressToBytes(gateway.macAddress));
        message.setMagicNumber();
        message.setEntityId(entity.id);
        // The ID is narrowed to int and must lie between 0 and 65535, so an entity with ID 70000
        // passes setEntityId but makes this call throw IllegalArgumentException.
        message.setSmartDeviceId(entity.id);
        message.setData(dataJson);

        // Return the message.
        return message;
    }

    public final Message update(Entity entity) {
        // Set the data JSON.
        String dataJson = EntityParser.toJson(entity);

        // Make the message
        Message message = new Message();
        message.setFrameNumber(1);
        message.setMessageType(MessageType.UPDATE_ENTITY);
        message.setMacAddress(Bytes.macAddressToBytes(gateway.macAddress));
        message.setMagicNumber();
        message.setEntityId(entity.id);
        message.setData(dataJson);

        // Return the message.
        return message;
    }

    /**
     * The payload is a DeleteJson whose only field set here is the entity ID.
     */
    public final Message delete(Entity entity) throws JSONException {
        DeleteJson json = new DeleteJson();
        json.id = entity.id;

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();

        String jsonString = gson.toJson(json);

        // Make the message.
        Message message = new Message();
        message.setFrameNumber(1);
        message.setMessageType(MessageType.DELETE_ENTITY);
        message.setMacAddress(Bytes.macAddressToBytes(gateway.macAddress));
        message.setMagicNumber();
        message.setEntityId(entity.id);
        message.setData(jsonString);

        // Return the message.
        return message;
    }

    /**
     * Static and needs no gateway: without setMacAddress or setData the MAC bytes stay zero, the
     * data length stays 0, and toBytes yields only the 43-byte header.
     */
    public static Message next() {
        // Make the message
        Message message = new Message();
        message.setFrameNumber(1);
        message.setMessageType(MessageType.REQUEST_NEXT_DATA_FRAME);
        message.setMagicNumber();

        // Return the message.
        return message;
    }

    /**
     * Sends a CONTROL_ZIGBEE command with the payload {"type":2} and no entity ID, so header bytes
     * 29-32 remain zero.
     */
    public final Message disablePermitToJoin() {
        JsonObject json = new JsonObject();
        json.addProperty("type", 2);

        Gson gson = new Gson();
        String jsonString = gson.toJson(json);

        // Make the message
        Message message = new Message();
        message.setFrameNumber(1);
        message.setMessageType(MessageType.CONTROL_ZIGBEE);
        message.setMacAddress(Bytes.macAddressToBytes(gateway.macAddress));
        message.setMagicNumber();
        message.setData(jsonString);

        // Return the message.
        return message;
    }

    public final Message updateSecurityDevices(List<Entity> devices) {
        Gson gson = new Gson();
        // The ID list becomes a JSON array that is nested under the "modules" key of the root
        // object.
        JsonElement deviceContent = gson.toJsonTree(EntityUtil.createIdList(devices));
        JsonObject root = new JsonObject();
        root.add("modules", deviceContent);
        String dataJson = gson.toJson(root);

        Message message = new Message();
        message.setFrameNumber(1);
        message.setMessageType(MessageType.GET_868_STATES);
        message.setMacAddress(Bytes.macAddressToBytes(gateway.macAddress));
        message.setMagicNumber();
        message.setData(dataJson);

        return message;
    }
}
