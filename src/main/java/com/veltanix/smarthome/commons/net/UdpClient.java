/*
 * Exchanges messages with a gateway over UDP. It resends on timeouts, repeats on busy replies, and
 * walks segmented transfers in both directions. send takes a per-gateway or caller-supplied lock
 * and delegates to sendImpl, which sends each segment and reads the reply through receive. receive
 * records the sender, then acknowledges a final segment or asks for the remaining ones by calling
 * sendImpl, so a segmented reply is gathered by recursion. A single buffer and packet serve both
 * directions, so calls on one client must not overlap.
 */
package com.veltanix.smarthome.commons.net;

import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.models.messages.MessageType;
import com.veltanix.smarthome.commons.utils.Log;

import java.io.Closeable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

public final class UdpClient extends GatewayClient implements Closeable
{
    protected DatagramSocket socket;
    /**
     * This one buffer holds every outgoing and incoming datagram, and a longer incoming datagram
     * is truncated to 1067 bytes.
     */
    protected byte [] buffer = new byte[1067];
    protected DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

    int destinationPort = 2012;
    /**
     * Sender of the last datagram that receive read. Scanner uses it as a gateway's address.
     */
    InetAddress destinationAddress;

    public UdpClient() throws SocketException
    {
        socket = new DatagramSocket();
        Log.d("Created socket " + socket + " @" + ConnectivityProvider.getWifiIpAddress() + ":" + socket.getLocalPort(), Log.Category.ICS2000_NETWORK_INFO);
    }

    // Creates a client without a socket; one is assigned later through setSocket.
    public UdpClient(byte unused)
    {
        socket = null;
    }

    public final void setSocket(DatagramSocket socket)
    {
        this.socket =socket;
    }

    @Override public synchronized Message send(Message message, SendOptions options) throws Exception
    {
        Gateway gateway = Gateway.getInstance(message.getMacAddress());
        // A caller-supplied lock takes priority. Otherwise the gateway's own lock keeps exchanges
        // with one gateway one at a time, even across clients.
        ReentrantLock lock = options.lock!=null? options.lock : gateway.CLIENT_COMMUNICATION_LOCK;
        lock.lock();

        try
        {
            Message responseMessage = sendImpl(message, options);
            if(!message.isResponse() && responseMessage.size()>1067)
                Log.d("  " + responseMessage, Log.Category.ICS2000_INCOMING_COMMUNICATION);

            return responseMessage;
        }
        finally
        {
            lock.unlock();
        }
    }

    private Message sendImpl(Message message, SendOptions options) throws Exception
    {
        Gateway gateway = Gateway.getInstance(message.getMacAddress());
        Message responseMessage = null;

        int frameNumber = message.getFrameNumber();
        int segmentCount = message.getSegmentCount();
        // segmentNumber counts the segments still to send, including the current one. For example,
        // with three segments the first send is segment index 0 numbered 3. A gateway reply
        // numbered 2 then selects index 1, and a reply numbered 1 selects index 2.
        int segmentNumber = segmentCount > 1 ? segmentCount : 0;

        while (true)
        {
            Message sendMessage = segmentNumber > 0 ? message.getSegment(segmentCount-segmentNumber) : message;
            sendMessage.setFrameNumber(frameNumber);
            sendMessage.setSegmentNumber(segmentNumber);

            // Number of times a busy reply may trigger another send of the same segment.
            int repeats = options.busyRetries;
            while (true)
            {
                System.arraycopy(sendMessage.toBytes(), 0, buffer, 0, sendMessage.size());
                // An address in the options overrides the gateway's known address.
                InetAddress address = options.address == null ? gateway.inetAddress : options.address;
                packet.setLength(sendMessage.size());
                packet.setAddress(address);
                packet.setPort(options.port);

                int retries = 0;
                while (true)//retry UDP
                {
                    try
                    {
                        Log.d("S " + sendMessage + "\t" + ConnectivityProvider.getWifiIpAddress() + ":" + socket.getLocalPort() + " -> " + packet.getAddress().getHostAddress() + ":" + packet.getPort(), Log.Category.ICS2000_OUTGOING_COMMUNICATION);
                        socket.send(packet);

                        // Messages that are themselves responses expect no reply, so they return
                        // null right after sending.
                        if (message.isResponse())
                            return null;

                        socket.setSoTimeout(options.udpTimeout);
                        responseMessage = receive();

                        // For a request, an acknowledgement comes first and the real answer
                        // follows it.
                        if (responseMessage.isAcknowledge() && message.isRequest())
                            responseMessage = receive();

                        retries =0;
                        break;
                    }
                    catch (SocketTimeoutException e)
                    {
                        retries++;
                        Log.d(String.format(Locale.US, "R timeout (%d)", retries), Log.Category.ICS2000_OUTGOING_COMMUNICATION);
                    }

                    // The loop leaves on success, when retries is 0, or once timeouts exceed the
                    // limit. With retries set to 3, four timeouts in a row give 4 > 3, and the
                    // method throws.
                    if(retries<=0 || retries>options.retries)
                    {
                        break;
                    }
                }

                if(retries>options.retries)
                {
                    throw new SocketTimeoutException();
                }
                else if(repeats>0 && responseMessage.isBusy())
                {
                    repeats--;
                    // Waits 40 to 59 ms before sending the same segment again.
                    Thread.sleep(new Random().nextInt(20) + 40);

                    // out of busy retries: the last busy reply is handed back
                    if(repeats<=0)
                    {
                        break;
                    }
                }
                else
                {
                    break;
                }
            }

            // The gateway's reply picks the next segment and frame number. Any reply type other
            // than REQUEST_NEXT_DATA_FRAME ends the transfer.
            segmentNumber = responseMessage.getSegmentNumber();
            frameNumber = responseMessage.getFrameNumber() + 1;

            if(!responseMessage.is(MessageType.REQUEST_NEXT_DATA_FRAME))
            {
                return responseMessage;
            }
        }
    }

    @Override public final <T> T await(Awaiter<T> awaiter, int timeoutInMillis) throws Exception
    {
        // recipient stays null if creating it fails, and then there is nothing to close.
        EventRecipient<T> recipient = null;

        try
        {
            recipient = awaiter.createLocalRecipient();
            return recipient.waitFor(timeoutInMillis);
        }
        finally
        {
            if(recipient!=null)
            {
                // The recipient is closed on every exit path, including a timeout.
                recipient.close();
            }
        }
    }

    @Override public final void close()
    {
        // Closes whichever socket was last assigned, including one shared through setSocket, which
        // also ends a blocked receive on it.
        socket.close();
    }
    @Override public final String toString()
    {
        return getClass().getSimpleName();
    }
    @Override public final SendOptions getDefaultOptions()
    {
        // A fresh instance each time, so one caller's changes never reach another.
        return new SendOptions();
    }
    @Override public final int getDefaultTimeoutInMillis()
    {
        return 2000;
    }
    /**
     * Adds Closeable to Recipient so that await can close it in its finally block.
     */
    public abstract static class EventRecipient<T> extends Recipient<T> implements Closeable
    {
    }

    public final Message receive() throws Exception
    {
        // An earlier send shrinks the packet length, so it is reset to the full buffer before each
        // receive.
        packet.setLength(buffer.length);
        socket.receive(packet);

        destinationPort = packet.getPort();
        destinationAddress = packet.getAddress();

        Message message = new Message(packet.getData());
        Log.d("R " + message + "\t" + destinationAddress.getHostAddress() + ":" + destinationPort + " -> " + ConnectivityProvider.getWifiIpAddress() + ":" + socket.getLocalPort(), Log.Category.ICS2000_INCOMING_COMMUNICATION);

        if (!message.is(MessageType.REQUEST_NEXT_DATA_FRAME))
        {
            // Segment 1 is the last one, so the sender's port receives an acknowledgement with the
            // next frame number modulo 255, so frame 254 is answered with frame 0.
            if (message.getSegmentNumber() == 1)
            {
                Message acknowledge = new Message();
                acknowledge.setFrameNumber((message.getFrameNumber() + 1) % 255);
                acknowledge.setMessageType(MessageType.ACKNOWLEDGE);
                acknowledge.setMacAddress(message.getMacAddressBytes());
                acknowledge.setMagicNumber();
                sendImpl(acknowledge, SendOptions.createDefaultOptions(packet.getPort()));
            }
            else if (message.getSegmentNumber() > 1)
            {
                // When more segments are pending, the next one is requested with its number
                // lowered by one. The reply comes back through receive inside sendImpl, so segment
                // 3 leads to a request for 2, then for 1, and the acknowledgement for 1 unwinds
                // the chain with the rest already appended.
                Message next = MessageFactory.next();
                next.setFrameNumber((message.getFrameNumber() + 1) % 255);
                next.setSegmentNumber(message.getSegmentNumber() - 1);
                next.setMacAddress(message.getMacAddressBytes());
                Message result = sendImpl(next, SendOptions.createDefaultOptions(packet.getPort()));

                if (result.is(MessageType.NOT_ACKNOWLEDGE))
                {
                    throw new GeneralTaskException(result.getErrorCode());
                }

                message.append(result);
                // Segment number 0 marks the message as complete for the caller.
                message.setSegmentNumber(0);
            }
        }

        return message;
    }
}
