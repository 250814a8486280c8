/*
 * Defines the transport to the gateway: sending a message and waiting on an Awaiter, each with
 * explicit settings or with defaults the subclass supplies.
 */
package com.veltanix.smarthome.commons.net;

import com.veltanix.smarthome.commons.models.messages.Message;

public abstract class GatewayClient {

    public abstract Message send(Message message, SendOptions sendOptions) throws Exception;
    public abstract SendOptions getDefaultOptions();

    public abstract <T> T await(Awaiter<T> awaiter, int timeoutInMillis) throws Exception;
    public abstract int getDefaultTimeoutInMillis();

    public final Message send(Message message) throws Exception {
        return send(message, getDefaultOptions());
    }

    /**
     * Uses the subclass's default timeout, which is 10000 ms for HttpClient.
     */
    public final <T> T await(Awaiter<T> awaiter) throws Exception {
        return await(awaiter, getDefaultTimeoutInMillis());
    }
}
