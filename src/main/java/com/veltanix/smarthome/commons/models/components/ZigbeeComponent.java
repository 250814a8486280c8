package com.veltanix.smarthome.commons.models.components;

import java.io.Serializable;

/**
 * Adds no methods; a Zigbee component has only the inherited connected and disconnected
 * conditions.
 */
public interface ZigbeeComponent extends IConnectionComponent, Serializable {

    /*
       ZigBee is an IEEE 802.15.4-based specification for a
       suite of high-level communication protocols used to create personal area networks
       with small, low-power digital radios, such as for home automation, medical
       device data collection, and other low-power low-bandwidth needs, designed for
       small-scale projects which need wireless connection.
     */
}
