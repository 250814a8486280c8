package com.veltanix.smarthome.commons.net;

/**
 * Waits for something the gateway reports, over whichever transport the client uses: UdpClient
 * asks for a local recipient (events from the MessageService), HttpClient for a cloud recipient
 * (polling the server).
 */
public interface Awaiter<T> {

    UdpClient.EventRecipient<T> createLocalRecipient();

    HttpClient.RecipientDecorator<T> createCloudRecipient();
}
