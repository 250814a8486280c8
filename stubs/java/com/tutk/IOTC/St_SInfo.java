/*
 * Stand-in for com.tutk.IOTC.St_SInfo, the session-information struct of the vendor's P2P camera
 * SDK, which cannot be had here. Written from the app's callers only; filled by
 * IOTCAPIs.IOTC_Session_Check. Mode: 0 P2P, 1 relay, 2 LAN. RemoteIP holds the address as text.
 */
package com.tutk.IOTC;

public class St_SInfo {
    public int Mode;
    public byte CorD;
    public byte[] UID = new byte[0];
    public byte[] RemoteIP = new byte[0];
    public int RemotePort;
    public int TX_count;
    public int RX_count;
    public int VID;
    public int PID;
    public int GID;
    public int IOTCVersion;
    public byte NatType;
    public int isSecure;
}
