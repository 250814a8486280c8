package com.veltanix.smarthome.ics1000.controllers;

/**
 * Connection state of the gateway controller: no answer yet, answering on the LAN, reached through
 * the cloud, or answering but not linked to this phone.
 */
public enum State {
    OFFLINE, LOCAL, REMOTE, NOT_REGISTERED
}
