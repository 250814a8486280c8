/*
 * Copies a session status record from the IOTC library into plain fields, converting the mode with
 * ConnectionMode.parse, the UID bytes into a UTF-8 string and the nonzero isSecure flag into a
 * boolean.
 */
package com.veltanix.smarthome.cameras;

import com.veltanix.smarthome.cameras.settings.ConnectionMode;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.tutk.IOTC.St_SInfo;

public final class SessionInfo {

    public ConnectionMode mode;
    private byte CorD;
    public String uid;
    public byte[] remoteIp;
    public int remotePort;
    public int packetSentCount;
    public int packetReceivedCount;
    public int vendorId;
    public int productId;
    public int groupId;
    public int iotcVersion;
    public byte natType;
    public boolean isSecure;

    public SessionInfo(St_SInfo info) {
        mode = ConnectionMode.parse(info.Mode);
        CorD = info.CorD;
        // The whole UID array is decoded, so any zero padding in it stays in the string as NUL
        // characters.
        uid = new String(info.UID, StandardCharsets.UTF_8);
        // The IP array is shared by reference with the library record, not copied.
        remoteIp = info.RemoteIP;
        remotePort = info.RemotePort;
        packetSentCount = info.TX_count;
        packetReceivedCount = info.RX_count;
        vendorId = info.VID;
        productId = info.PID;
        groupId = info.GID;
        iotcVersion = info.IOTCVersion;
        natType = info.NatType;
        isSecure = (info.isSecure != 0);
    }
}
