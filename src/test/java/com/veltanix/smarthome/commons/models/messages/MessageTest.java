/*
 * Builds protocol messages with a fixed header, turns them to bytes and parses them back. It
 * checks the header fields, the payload encrypted under the key set on the gateway instance for
 * the message's MAC, long payloads split into segments and joined again, and the error codes of
 * NAKs. Every message goes through the message helper, which sets that key before anything is
 * built.
 */
package com.veltanix.smarthome.commons.models.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Version;
import com.veltanix.smarthome.commons.utils.Bytes;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gateway protocol's frame: header fields, encrypted payload, segments and error codes. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    private static final String MAC = "00:12:A3:00:00:09";

    /**
     * Stores the key on the gateway instance for this MAC before building, since the message's MAC
     * names the gateway whose key encrypts the payload. A null json gives a header-only message
     * for the caller to fill.
     */
    private static Message message(MessageType type, String json) {
        Gateway.getInstance(MAC).aesKey = "0123456789abcdef".getBytes();
        Version versions = new Version();
        versions.setGlobalVersion(300);
        versions.setSceneDataVersion(7);
        Message message = new Message().setMessageType(type).setMacAddress(Bytes.macAddressToBytes(MAC))
                .setEntityId(16777217L).setVersion(versions);
        message.setFrameNumber(254);
        message.setMagicNumber();
        return json == null ? message : message.setData(json);
    }

    @Test
    public void aMessageEncryptedUnderTheGatewayKeyParsesBackFromItsBytes() {
        // Worked number: entity id 16777217 is 0x01000001, so with its low byte first it gives
        // 1,0,0,1. Version 300 is 0x012C, which gives 44 and then 1.
        byte[] bytes = message(MessageType.CONTROL_ENTITY, "{\"module\":{\"id\":16777217}}").toBytes();
        // Little-endian header: entity id 0x01000001 at 29..32, global version 300 at 13..14.
        assertArrayEquals(new byte[]{1, 0, 0, 1}, Arrays.copyOfRange(bytes, 29, 33));
        assertArrayEquals(new byte[]{44, 1}, Arrays.copyOfRange(bytes, 13, 15));

        Message parsed = new Message(bytes);
        assertEquals(254, parsed.getFrameNumber());
        assertTrue(parsed.is(MessageType.CONTROL_ENTITY));
        assertEquals(MAC, parsed.getMacAddress());
        assertEquals(16777217L, parsed.getEntityId());
        assertEquals(300, parsed.getVersions().globalVersion);
        assertEquals(7, parsed.getVersions().sceneDataVersion);
        assertEquals("{\"module\":{\"id\":16777217}}", parsed.getDataAsJson());
        assertFalse(parsed.isResponse());
    }

    @Test
    public void longPayloadsSplitIntoSegmentsOf1024BytesAndNaksCarryTheirErrorCode() {
        // 3000 letters in the name make a payload over 2048 bytes and at most 3072, hence three
        // segments of up to 1024 bytes, each with its own 43-byte header.
        char[] name = new char[3000];
        Arrays.fill(name, 'a');
        Message big = message(MessageType.UPDATE_ENTITY, "{\"room\":{\"name\":\"" + new String(name) + "\"}}");
        assertEquals(3, big.getSegmentCount());
        assertEquals(43 + 1024, big.getSegment(0).size());
        // Each segment is turned to bytes when it is made, as the clients send them.
        Message whole = new Message(big.getSegment(0).toBytes());
        // Appending the parsed segments in order rebuilds a message the size of the original.
        whole.append(new Message(big.getSegment(1).toBytes()));
        whole.append(new Message(big.getSegment(2).toBytes()));
        assertEquals(big.size(), whole.size());
        assertTrue(whole.getDataAsJson().endsWith("aaa\"}}"));

        // Error 48 (unknown entity) is the NAK's single payload byte.
        Message nak = new Message(message(MessageType.NOT_ACKNOWLEDGE, null).setData("0", false).toBytes());
        assertEquals(48, nak.getErrorCode());
        assertTrue(nak.isResponse());
        // A message with no payload has no error code and gives -1.
        assertEquals(-1, message(MessageType.ACKNOWLEDGE, null).getErrorCode());
    }

    @Test
    public void aLongMessageKeepsItsOwnHeaderWhenASegmentIsTaken() {
        char[] name = new char[3000];
        Arrays.fill(name, 'b');
        String json = "{\"room\":{\"name\":\"" + new String(name) + "\"}}";
        Message big = message(MessageType.UPDATE_ENTITY, json);
        long magic = big.getMagicNumber();

        // The segment is not used: taking it must leave the long message's own header, payload and
        // magic number as they were, which the round trip below checks.
        big.getSegment(0);

        Message parsed = new Message(big.toBytes());
        assertEquals(big.size(), parsed.size());
        assertEquals(json, parsed.getDataAsJson());
        assertEquals(magic, parsed.getMagicNumber());
    }
}
