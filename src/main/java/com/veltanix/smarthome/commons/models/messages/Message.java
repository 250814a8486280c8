package com.veltanix.smarthome.commons.models.messages;

import com.veltanix.smarthome.commons.exceptions.MessageDataTooBigException;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Version;
import com.veltanix.smarthome.commons.utils.Bytes;
import com.veltanix.smarthome.commons.utils.Cryptographer;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.veltanix.smarthome.commons.utils.Strings;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

/**
 * A protocol data unit (PDU) to communicate with a gateway or module. Messages
 * consist of a header and an optional payload.
 */
public class Message {

    // Message header and data contents.
    protected byte[] header;
    protected byte[] data;

    private static Random random = new Random();

    private static final SecureRandom ivRandom = new SecureRandom();

    /**
     * Creates a new message with an empty, uninitialized header.
     */
    public Message() {
        this(new byte[43]);
    }

    /**
     * Creates a new message by parsing the given byte array. The message header will be taken from the byte array, including
     * the data length field of the header. The message payload will be read from the byte array, using the data length
     * field of the header to determine the payload size.
     *
     * @param bytes Raw message in byte array format of which the first 43 bytes are used as the
     *              message header and {@link #getDataLength()} bytes after the header are used as the message payload.
     */
    public Message(byte[] bytes) {
        // Extract header and data.
        header = Arrays.copyOf(bytes, 43);

        // Extract data bytes.
        int dataLength = getDataLength();
        if (dataLength > 0) {
            data = Arrays.copyOfRange(bytes, 43, 43 + dataLength);
        }
    }

    /**
     * Creates a new message using the given header and data bytes.
     *
     * @param header The complete message header as 43 bytes.
     * @param data   The payload bytes of the message.
     */
    private Message(byte[] header, byte[] data) {
        this.header = header;
        this.setData(data, false);
    }

    public final boolean isAcknowledge() {
        return is(MessageType.ACKNOWLEDGE);
    }

    public final boolean isBusy() {
        return is(MessageType.NOT_ACKNOWLEDGE) &&
                (getErrorCode() == 17 || getErrorCode() == 18 ||
                        getErrorCode() == 19 || getErrorCode() == 20);
    }

    public final boolean is(MessageType type) {
        return getType() == type;
    }

    public final boolean isResponse() {
        return getType() == MessageType.ACKNOWLEDGE || getType() == MessageType.NOT_ACKNOWLEDGE;
    }

    public final boolean isRequest() {
        return is(MessageType.GET_USER_SETTINGS) || is(MessageType.GET_DATA_ENTITIES) ||
                is(MessageType.GET_DEVICE_INFO) || is(MessageType.GET_DEVICE_TIME) ||
                is(MessageType.GET_ENTITY_STATUS) || is(MessageType.BACKUP_SYNC_START) ||
                is(MessageType.GET_VERSION_LIST) || is(MessageType.LIST_NEW_ENTITIES);
    }

    /**
     * Gets the frame number of the current message.
     * <p>
     * The frame number is the first byte of the message header.
     *
     * @return A positive integer between 0 and 255 to identify the message frame.
     */
    public final int getFrameNumber() {
        return Bytes.toInt(header[0]);
    }

    /**
     * Sets the frame number of the current message.
     * <p>
     * The frame number is the first byte of the message header.
     *
     * @param frameNumber A positive integer between 0 and 255 to identify the message frame.
     */
    public final Message setFrameNumber(int frameNumber) {
        // Check frame number range.
        if (frameNumber < 0 && frameNumber > 255) {
            throw new IllegalArgumentException("Invalid frame number");
        }

        // Set header.
        header[0] = Bytes.toUint8(frameNumber);
        return this;
    }

    /**
     * Gets the segment number of the current message
     * <p>
     * The segment number differentiates between fragments of longer messages.
     *
     * @return A positive integer between 0 and 255 to identify the message fragment.
     */
    public final int getSegmentNumber() {
        return Bytes.toInt(header[1]);
    }

    /**
     * Sets the segment number of the current message
     * <p>
     * The segment number differentiates between fragments of longer messages.
     *
     * @param segmentNumber A positive integer between 0 and 255 to identify the message fragment.
     */
    public final Message setSegmentNumber(int segmentNumber) {
        // Check segment number range.
        if (segmentNumber < 0 || segmentNumber > 255) {
            throw new IllegalArgumentException("Invalid segment number " + segmentNumber);
        }

        // Set header.
        this.header[1] = Bytes.toUint8(segmentNumber);
        return this;
    }

    /**
     * Gets the type of the current message.
     * <p>
     * Each message type represents an action that a gateway or module can process or generate.
     *
     * @return An enumerated value to identify the message content or purpose.
     */
    public final MessageType getType() {
        return MessageType.parse(Bytes.toInt(header[2]));
    }

    /**
     * Sets the type of the current message.
     * <p>
     * Each message type represents an action that a gateway or module can process or generate.
     *
     * @param messageType An enumerated value to identify the message content or purpose.
     */
    public final Message setMessageType(MessageType messageType) {
        // Set header.
        header[2] = Bytes.toUint8(messageType.ID);
        return this;
    }

    /**
     * Gets the MAC address of the gateway of the current message, in string format.
     *
     * @return The MAC address of the gateway, in string format.
     */
    public final String getMacAddress() {
        return Bytes.bytesToMacAddress(getMacAddressBytes());
    }

    /**
     * Gets the MAC address of the gateway of the current message, in byte array format.
     *
     * @return The MAC address of the gateway as 6 bytes.
     */
    public final byte[] getMacAddressBytes() {
        return Arrays.copyOfRange(header, 3, 9);
    }

    /**
     * Sets the MAC address of the gateway of the current message, in byte array format.
     *
     * @param macAddress The MAC address of the gateway as 6 bytes.
     */
    public final Message setMacAddress(byte[] macAddress) {
        // Check MAC address length.
        if (macAddress.length != 6) {
            throw new IllegalArgumentException("Invalid mac address");
        }

        // Set header.
        Bytes.insertBytes(this.header, 3, macAddress);
        return this;
    }

    /**
     * Gets the magic number of the current message.
     *
     * @return The random number set by {@link #setMagicNumber()}.
     */
    public final long getMagicNumber() {
        return Bytes.toLong(header[9], header[10], header[11], header[12]);
    }

    /**
     * Gets the versions of each of the smart device or module data entity types for the current message.
     *
     * @return the versions of each of the smart device or module data entities.
     */
    public final Version getVersions() {
        Version version = new Version();
        version.setGlobalVersion(Bytes.toInt(header[13], header[14]));
        version.setSettingsVersion(Bytes.toInt(header[15], header[16]));
        version.setDeviceStateVersion(Bytes.toInt(header[17], header[18]));
        version.setDeviceDataVersion(Bytes.toInt(header[19], header[20]));
        version.setAreaDataVersion(Bytes.toInt(header[21], header[22]));
        version.setRuleStateVersion(Bytes.toInt(header[23], header[24]));
        version.setRuleDataVersion(Bytes.toInt(header[25], header[26]));
        version.setSceneDataVersion(Bytes.toInt(header[27], header[28]));
        return version;
    }

    /**
     * Gets the unique entity ID of the current message.
     * <p>
     * The entity ID is used to identify the entity the current message is intended to manipulate.
     *
     * @return The unique smart device or module ID as a positive long between 0 and 4294967295.
     */
    public final long getEntityId() {
        return Bytes.toLong(header[29], header[30], header[31], header[32]);
    }

    /**
     * Sets the unique entity ID of the current message.
     * <p>
     * The entity ID is used to identify the entity the current message is intended to manipulate.
     *
     * @param entityId The positive long between 0 and 4294967295.
     */
    public final Message setEntityId(long entityId) {
        // Check entity ID range.
        if (entityId < 0 || entityId > Bytes.MAX_VALUE_U_INT_32) {
            throw new IllegalArgumentException("Invalid entity ID " + entityId);
        }

        // Set header.
        Bytes.insertUnsignedInt32(this.header, 29, entityId);
        return this;
    }

    /**
     * Sets the unique ID of the entity that was originally sent in a message.
     *
     * @param entityTrackerID The positive long between 0 and 4294967295.
     */
    public final Message setEntityTrackerID(long entityTrackerID) {
        // Check entity tracker ID range.
        if (entityTrackerID < 0 || entityTrackerID > Bytes.MAX_VALUE_U_INT_32) {
            throw new IllegalArgumentException("Invalid entity tracker ID " + entityTrackerID);
        }

        // Set header.
        Bytes.insertUnsignedInt32(this.header, 37, entityTrackerID);
        return this;
    }

    /**
     * Gets the length of the data encoded in the current message.
     * <p>
     * The data length is found in the last 2 bytes of the header and indicates how many bytes follow the header bytes
     * in a message.
     *
     * @return The data length contained in this message. If this method return 0, no data bytes follow the header bytes
     * of the message.
     */
    private int getDataLength() {
        return Bytes.toInt(header[41], header[42]);
    }

    /**
     * Gets the error code of this message. If this is not a not-acknowledge message, this method will return -1. If this
     * method returns 0 or higher, it indicates that this is a not-acknowledge message with the error code as given by
     * this method.
     *
     * @return -1 if this is not a not-acknowledge message or it has no data, else the error code.
     */
    public final int getErrorCode() {
        if (getType() == MessageType.NOT_ACKNOWLEDGE) {
            return getDataLength() <= 0 ? -1 : Bytes.toInt(data[0]);
        }

        return -1;
    }

    public final String getDataAsJson() {
        return new String(getData(true), StandardCharsets.UTF_8);
    }

    private byte[] getData(boolean decrypt) {
        // The first 16 bytes hold the IV, the rest is the encrypted payload.
        if (decrypt) {
            Gateway gateway = Gateway.getInstance(getMacAddressBytes());
            byte[] key = gateway.aesKey;

            byte[] iv = Arrays.copyOfRange(this.data, 0, 16);
            byte[] data = Arrays.copyOfRange(this.data, 16, this.data.length);

            return Cryptographer.decrypt(data, key, iv);
        }

        // Else return the raw data.
        return this.data == null || this.data.length == 0 ? new byte[0] : this.data;
    }

    public final Message setData(String dataString) {
        return setData(dataString, true);
    }

    public final Message setData(String dataString, boolean encrypt) {
        byte[] data = dataString.getBytes(StandardCharsets.UTF_8);
        return setData(data, encrypt);
    }

    private Message setData(byte[] data, boolean encrypt) {
        if (encrypt) {
            Gateway gateway = Gateway.getInstance(getMacAddressBytes());
            byte[] key = gateway.aesKey;

            byte[] iv = new byte[16];
            ivRandom.nextBytes(iv);
            data = Cryptographer.encrypt(data, key, iv);

            int totalBytesSize = data.length + iv.length;
            if (totalBytesSize >= 8192) {
                throw new MessageDataTooBigException(totalBytesSize);
            }

            this.data = Bytes.concatenate(iv, data);
        } else {
            this.data = data;
        }

        // Update the header data length, including the IV when encrypted.
        Bytes.insertUnsignedInt16(this.header, 41, this.data == null ? 0 : this.data.length);
        return this;
    }

    public final void append(Message other) {
        setData(Bytes.concatenate(this.data, other.getData(false)), false);
    }

    /**
     * Converts this message to a byte array. The first 43 bytes represent the header of
     * the message, the remaining bytes represent the data.
     * <p>
     * The payload of a message can be longer than the maximum data size of a frame (1024 bytes). Use
     * {@link #getSegmentCount()} to find out how many segments this message contains and
     * {@link #getSegment(int)} to get the actual segment.
     *
     * @return This message as a byte array.
     */
    public final byte[] toBytes() {
        // Convert this message to a byte array.
        if (this.data == null || this.data.length == 0) {
            // Only the header because no data was given.
            return this.header;
        }

        // Concatenate header and data arrays.
        return Bytes.concatenate(this.header, this.data);
    }

    public final int size() {
        return (this.header == null ? 0 : this.header.length) +
                (this.data == null ? 0 : this.data.length);
    }

    /**
     * Calculates the number of segments of at most 1024 data bytes needed for this message.
     *
     * @return The number of segments needed to send the entire message.
     */
    public final int getSegmentCount() {
        // A message without data fits in one segment.
        if (this.data == null) {
            return 1;
        }

        return (int) Math.ceil(this.data.length / 1024.0F);
    }

    public final Message getSegment(int segmentNumber) {
        // Calculate segment data.
        int startIndex = segmentNumber * 1024;
        int endIndex = startIndex + 1024;
        byte[] segmentData = Arrays.copyOfRange(data, startIndex, endIndex > data.length ? data.length : endIndex);

        // Create message.
        Message segment = new Message(this.header.clone(), segmentData);
        segment.setMagicNumber();

        return segment;
    }

    @Override
    public String toString() {
        return String.format(Locale.US,
                "%03d %02X %s %s %010d %s %d %d %d %d %s",
                this.getFrameNumber(),
                this.getSegmentNumber(),
                Strings.padRight(this.getType().toString(), 14),
                Bytes.bytesToMacAddress(this.getMacAddressBytes()),
                this.getMagicNumber(),
                this.getVersions(),
                this.getEntityId(),
                Bytes.toInt(this.header[33], this.header[34]),
                Bytes.toLong(this.header[37], this.header[38],
                        this.header[39], this.header[40]),
                this.getDataLength(),
                this.data == null ? "" : this.getType() == MessageType.NOT_ACKNOWLEDGE ? this.getErrorCode() :
                        ((!this.is(MessageType.REQUEST_NEXT_DATA_FRAME) && this.getSegmentNumber() > 0) ? "{\"segmented\"}" : this.getDataAsJson()));
    }

    public final void setMagicNumber() {
        // Get random number between 1 and 2^32 - 1 to prevent '0'.
        long magicNumber = (long) (random.nextDouble() * (Bytes.MAX_VALUE_U_INT_32 - 1) + 1);

        // Check magic number range.
        if (magicNumber < 0 || magicNumber > Bytes.MAX_VALUE_U_INT_32) {
            throw new IllegalArgumentException("Invalid magic number " + magicNumber);
        }

        // Set header.
        Bytes.insertUnsignedInt32(this.header, 9, magicNumber);
    }

    public final Message setVersion(Version version) {
        // Check and set each version number.
        int globalVersion = version.globalVersion;
        if (globalVersion < 0 || globalVersion > Bytes.MAX_VALUE_U_INT_16) {
            throw new IllegalArgumentException("Invalid global version " + globalVersion);
        }
        Bytes.insertUnsignedInt16(this.header, 13, globalVersion);

        int settingsVersion = version.settingsVersion;
        if (settingsVersion < 0 || settingsVersion > Bytes.MAX_VALUE_U_INT_16) {
            throw new IllegalArgumentException("Invalid settings version " + settingsVersion);
        }
        Bytes.insertUnsignedInt16(this.header, 15, settingsVersion);

        int deviceStateVersion = version.deviceStateVersion;
        if (deviceStateVersion < 0 || deviceStateVersion > Bytes.MAX_VALUE_U_INT_16) {
            throw new IllegalArgumentException("Invalid module status version " + deviceStateVersion);
        }
        Bytes.insertUnsignedInt16(this.header, 17, deviceStateVersion);

        int deviceDataVersion = version.deviceDataVersion;
        if (deviceDataVersion < 0 || deviceDataVersion > Bytes.MAX_VALUE_U_INT_16) {
            throw new IllegalArgumentException("Invalid module data version " + deviceDataVersion);
        }
        Bytes.insertUnsignedInt16(this.header, 19, deviceDataVersion);

        int areaDataVersion = version.areaDataVersion;
        if (areaDataVersion < 0 || areaDataVersion > Bytes.MAX_VALUE_U_INT_16) {
            throw new IllegalArgumentException("Invalid area data version " + areaDataVersion);
        }
        Bytes.insertUnsignedInt16(this.header, 21, areaDataVersion);

        int ruleStateVersion = version.ruleStateVersion;
        if (ruleStateVersion < 0 || ruleStateVersion > Bytes.MAX_VALUE_U_INT_16) {
            throw new IllegalArgumentException("Invalid scenario status version " + ruleStateVersion);
        }
        Bytes.insertUnsignedInt16(this.header, 23, ruleStateVersion);

        int ruleDataVersion = version.ruleDataVersion;
        if (ruleDataVersion < 0 || ruleDataVersion > Bytes.MAX_VALUE_U_INT_16) {
            throw new IllegalArgumentException("Invalid scenario data version " + ruleDataVersion);
        }
        Bytes.insertUnsignedInt16(this.header, 25, ruleDataVersion);

        int sceneDataVersion = version.sceneDataVersion;
        if (sceneDataVersion < 0 || sceneDataVersion > Bytes.MAX_VALUE_U_INT_16) {
            throw new IllegalArgumentException("Invalid scene data version " + sceneDataVersion);
        }
        Bytes.insertUnsignedInt16(this.header, 27, sceneDataVersion);

        return this;
    }

    public final Message setSmartDeviceId(long id) {
        int smartDeviceId = (int) id;

        // Check smart device ID range.
        if (smartDeviceId < 0 || smartDeviceId > Bytes.MAX_VALUE_U_INT_16) {
            throw new IllegalArgumentException("Invalid smart device ID " + smartDeviceId);
        }

        // Set header.
        Bytes.insertUnsignedInt16(this.header, 33, smartDeviceId);
        return this;
    }

}
