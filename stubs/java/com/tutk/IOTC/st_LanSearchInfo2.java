/*
 * Stand-in for com.tutk.IOTC.st_LanSearchInfo2, one answer of the vendor P2P camera SDK's LAN
 * search, which cannot be had here. Written from the app's callers only; filled by
 * IOTCAPIs.IOTC_Lan_Search2.
 */
package com.tutk.IOTC;

public class st_LanSearchInfo2 {
    public byte[] UID = new byte[0];
}
