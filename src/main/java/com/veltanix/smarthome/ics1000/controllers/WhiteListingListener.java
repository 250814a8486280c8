package com.veltanix.smarthome.ics1000.controllers;

public interface WhiteListingListener {
    void macAddressChanged(String macAddress);
}
