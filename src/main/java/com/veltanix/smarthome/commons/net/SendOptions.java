/*
 * Mutable settings for a single send: target port 2012, three timeout retries, twenty busy
 * repeats, UDP and HTTP timeouts in milliseconds, and the current server. UdpClient uses the
 * package-private lock and address, when they are set, instead of the gateway's own lock and
 * address.
 */
package com.veltanix.smarthome.commons.net;

import java.net.InetAddress;
import java.util.concurrent.locks.ReentrantLock;

public final class SendOptions
{
    public int retries, busyRetries, udpTimeout, httpTimeout;
    public boolean skipAcknowledge;
    public Server server;
    ReentrantLock lock;
    InetAddress address;
    int port;

    public SendOptions()
    {
        port=2012;
        retries =3;
        busyRetries=20;
        udpTimeout=2000;
        httpTimeout=10000;
        server=HttpFactory.getCurrentServer();
        skipAcknowledge=false;
    }

    /**
     * All defaults are kept, and only the destination port is replaced.
     */
    public static SendOptions createDefaultOptions(int port)
    {
        SendOptions options = new SendOptions();
        options.port=port;
        return options;
    }
}
