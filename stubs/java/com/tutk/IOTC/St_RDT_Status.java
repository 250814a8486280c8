/*
 * Stand-in for com.tutk.IOTC.St_RDT_Status, the RDT channel status struct of the vendor's P2P
 * camera SDK, which cannot be had here. Written from the app's callers only; filled by
 * RDTAPIs.RDT_Status_Check (bytes waiting to be read / to be sent).
 */
package com.tutk.IOTC;

public class St_RDT_Status {
    public int BufSizeInRecvQueue;
    public int BufSizeInSendQueue;
}
