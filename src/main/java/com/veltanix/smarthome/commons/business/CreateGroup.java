/*
 * Holds the inputs for creating a group: the group, the gateway client to send through and a
 * skip-acknowledge flag. Both constructors leave that flag false.
 */
package com.veltanix.smarthome.commons.business;

import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.net.GatewayClient;

public final class CreateGroup {
    public Group group;
    public boolean skipAcknowledge;
    public GatewayClient client;

    private CreateGroup(Group group, GatewayClient client, byte unused) {
        this.group = group;
        this.client = client;
        this.skipAcknowledge = false;
    }

    public CreateGroup(Group group, GatewayClient client) {
        this(group, client, (byte) 0);
    }
}
