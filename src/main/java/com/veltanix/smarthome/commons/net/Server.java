/*
 * Lists cloud endpoints, each holding its parsed address. Setting the system property
 * smarthome.cloud sends every constant to that host. match picks a constant by a fragment of its
 * host name, and toString combines the host with the constant's name.
 */
package com.veltanix.smarthome.commons.net;

import android.net.Uri;

import java.util.Locale;

public enum Server
{
    ALPHA_UNSECURED("http://api.homehub.example"),
    ALPHA("https://api.homehub.example"),
    BETA_UNSECURED("http://staging.hubhost.example"),
    GAMMA("https://hubbackup.example"),
    DELTA("https://node10.hosting.example"),
    DELTA_UNSECURED("http://node10.hosting.example"),
    EPSILON_UNSECURED("http://203.0.113.20");

    public Uri address;

    Server(String host)
    {
        // The setting smarthome.cloud points every server at another host (this machine in tests).
        this.address = Uri.parse(System.getProperty("smarthome.cloud", host));
    }

    @Override public String toString()
    {
        return String.format(Locale.US, "%s (%s)", address.getHost(), super.toString().replace("B", " "));
    }

    /**
     * The first constant in declaration order whose host contains the given text wins, so "api"
     * matches ALPHA_UNSECURED before ALPHA. When the property is set, every host is the same, so
     * any match returns the first constant. Null input or no match returns HttpFactory's current
     * server.
     */
    public static Server match(String url)
    {
        if (url != null)
        {
            for (Server server : Server.values())
            {
                if (server.address.getHost().contains(url))
                {
                    return server;
                }
            }
        }

        return HttpFactory.getCurrentServer();
    }
}
