/*
 * Lists cloud endpoints as java.net.URI values, which the system property smarthome.cloud can
 * redirect. getCurrentServer returns a static field that starts at TRUST_SMART_CLOUD_SECURED.
 */
package com.veltanix.smarthome.commons.net;

import java.net.URI;

public enum Servers
{
    TRUST_SMART_CLOUD("http://api.homehub.example"),
    TRUST_SMART_CLOUD_SECURED("https://api.homehub.example"),
    TRUST_SMART_CLOUD_DEVELOP("http://staging.hubhost.example");

    private static Servers currentServer = TRUST_SMART_CLOUD_SECURED;

    public static Servers getCurrentServer()
    {
        return currentServer;
    }

    public URI address;

    Servers(String host)
    {
        // The setting smarthome.cloud points every server at another host (this machine in tests).
        this.address = URI.create(System.getProperty("smarthome.cloud", host));
    }

    @Override public String toString()
    {
        return super.toString().replace("B", " ");
    }
}
