/*
 * Finds gateways on the local network by broadcasting an announcement over UDP at a fixed delay
 * and listening for acknowledgements on the same socket. Connectivity callbacks drive it: a LAN
 * connection starts both worker threads, and losing it stops them and forgets every gateway. The
 * receiving thread records when each gateway last replied, and the scanning thread evicts gateways
 * that did not reply just after the previous broadcast. Listeners are sent a read-only view of the
 * known gateways whenever that set changes. The timestamp map is guarded by locking on the map
 * itself, while start and stop lock on the scanner.
 */
package com.veltanix.smarthome.commons.net;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageType;
import com.veltanix.smarthome.commons.utils.Log;

import java.io.Closeable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class Scanner extends SimpleObservable implements ConnectivityProvider.Callback, Closeable
{
    /**
     * Last acknowledgement time in milliseconds for each gateway. Both worker threads and
     * connectivityChanged touch it, so every access locks on the map. A TreeMap needs Gateway keys
     * to be comparable, or put throws ClassCastException.
     */
    private final Map<Gateway, Long> timestamps = new TreeMap<>();
    private boolean running;
    private Future scanTask;
    /**
     * Delay in milliseconds between the end of one scan and the start of the next. It is read only
     * when start schedules the task.
     */
    private int interval = 3000;

    private DatagramSocket socket;
    private ExecutorService server;
    private ScheduledExecutorService scanner;
    private UdpClient client;
    private ConnectivityProvider connectivityReceiver;

    public Scanner()
    {
        try
        {
            // This socket only lives until start, which closes it and opens a fresh one.
            socket = new DatagramSocket();
            Log.d("Created socket " + socket + " @" + ConnectivityProvider.getWifiIpAddress() + ":" + socket.getLocalPort(), Log.Category.ICS2000_NETWORK_INFO);
            server = Executors.newSingleThreadExecutor(new ThreadFactory() { @Override public Thread newThread(Runnable r) { return new Thread(r, "server"); } });
            scanner = Executors.newScheduledThreadPool(1, new ThreadFactory() { @Override public Thread newThread(Runnable r) { return new Thread(r, "scanner"); } });
            client = new UdpClient((byte) 0);
            connectivityReceiver = new ConnectivityProvider(ApplicationContext.getInstance());
            connectivityReceiver.setCallback(this, true);
        }
        catch (SocketException e)
        {
            e.printStackTrace();
        }

        // Listeners start with an empty gateway set.
        notifyListeners();
    }

    public synchronized void start()
    {
        if (!running)
        {
            // A closed DatagramSocket cannot be reopened, and ServerRunnable keeps listening only
            // while the socket is open, so every start needs a new socket.
            if (socket != null)
                socket.close();

            try
            {
                socket = new DatagramSocket();
            }
            catch (SocketException e)
            {
                e.printStackTrace();
            }

            // The client shares this socket, so broadcast replies arrive on the socket that
            // ServerRunnable reads.
            client.setSocket(socket);
            // The executor has a single thread, so a new ServerRunnable runs only after the
            // previous one has left its loop.
            server.submit(new ServerRunnable());
            // The first scan runs at once, and each later scan runs interval milliseconds after
            // the previous one finishes.
            scanTask = scanner.scheduleWithFixedDelay(new ScanRunnable(), 0, interval, TimeUnit.MILLISECONDS);
            running = true;
        }
    }

    public synchronized void stop()
    {
        if (running)
        {
            // Passing false lets a scan in progress finish. Closing the socket makes the blocked
            // receive in ServerRunnable throw SocketException, which ends that thread's loop.
            scanTask.cancel(false);
            socket.close();
            running = false;
        }
    }

    @Override public void close()
    {
        stop();

        if (connectivityReceiver != null)
            connectivityReceiver.close();

        // Executors cannot be restarted, so a start after close has its submit rejected with
        // RejectedExecutionException.
        server.shutdownNow();
        scanner.shutdownNow();
    }

    private void notifyListeners()
    {
        // The set wraps the live key set rather than copying it, so listeners see later changes.
        post(Collections.unmodifiableSet(timestamps.keySet()));
    }

    @Override public final void connectivityChanged(ConnectivityStatus state)
    {
        if (state.lanConnected)
        {
            start();
        }
        else
        {
            // Each gateway's address is cleared before the map is emptied, so nothing keeps an
            // address from the network that was left.
            stop();

            //removing old entries.
            synchronized (timestamps)
            {
                for (Gateway gateway : timestamps.keySet())
                    gateway.inetAddress = null;

                timestamps.clear();
            }

            notifyListeners();
        }
    }

    private final class ServerRunnable implements Runnable
    {
        @Override public final void run()
        {
            try
            {
                Log.d("started " + Thread.currentThread().getName(), Log.Category.THREADS);

                while (!socket.isClosed())
                {
                    try
                    {
                        Message message = client.receive();

                        // Only acknowledgements count as a sign of presence. The sender address
                        // comes from client.destinationAddress, which receive has just set.
                        if (message.isAcknowledge())
                        {
                            InetAddress inetAddress = client.destinationAddress;
                            Gateway gateway = Gateway.getInstance(message.getMacAddressBytes());

                            // A gateway's first reply finds inetAddress null, so equals fails and
                            // the address is stored and posted. Later replies from the same
                            // address post nothing.
                            if (!inetAddress.equals(gateway.inetAddress))
                            {
                                gateway.inetAddress = client.destinationAddress;
                                gateway.post(gateway);
                                Log.d("Updated gateway " + gateway, Log.Category.ICS2000_NETWORK_INFO);
                            }

                            synchronized (timestamps)
                            {
                                boolean contains = timestamps.containsKey(gateway);
                                timestamps.put(gateway, System.currentTimeMillis());

                                // Listeners hear only about newly found gateways. A reply from a
                                // known gateway just refreshes its time.
                                if(!contains)
                                    notifyListeners();
                            }
                        }
                    }
                    catch (GeneralTaskException e)
                    {
                        // A failed segmented reply is logged and the loop keeps listening.
                        e.printStackTrace();
                    }
                }
            }
            catch (SocketException ignored)
            {
                // if stop() is called while we are blocked listening for UDP packet.
                // because we call stop from a different thread while we are listening for packets we need to catch this.
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            Log.d("stopped " + Thread.currentThread().getName(), Log.Category.THREADS);
        }
    }

    private final class ScanRunnable implements Runnable
    {
        private final int DEFAULT_PORT = 2012;
        private final int UDP_CONNECTION_TIMEOUT = 2000;

        /**
         * Time of the previous broadcast, 0 before the first one. Eviction measures replies
         * against it.
         */
        private long announceTime;
        private final byte[] bytes;
        private final InetAddress BROADCAST_ADDRESS = Gateway.createBroadcastAddress();

        private ScanRunnable()
        {
            Message message = new Message();
            message.setFrameNumber(1);
            message.setMessageType(MessageType.ANNOUNCEMENT);
            message.setMagicNumber();

            // The announcement is built once and reused for every broadcast. The chained call
            // leaves frame number 254 and the broadcast MAC address.
            bytes = message.setFrameNumber(254).setMacAddress(Gateway.BROADCAST_ADDRESS).toBytes();
        }

        @Override public final void run()
        {
            try
            {
                synchronized (timestamps)
                {
                    // A gateway survives only if its last reply came strictly inside the window
                    // after the previous broadcast. For example, with announceTime 10000 and end
                    // 12000, a reply at 10150 is kept. A reply at 9800, meaning no reply since
                    // that broadcast, is removed, and so is a reply at 12500.
                    long end = announceTime + UDP_CONNECTION_TIMEOUT;
                    Iterator<Gateway> iterator = timestamps.keySet().iterator();

                    while (iterator.hasNext())
                    {
                        Gateway gateway = iterator.next();
                        long time = timestamps.get(gateway);

                        if (time <= announceTime || time >= end)
                        {
                            // Removing through the iterator avoids ConcurrentModificationException
                            // while the keys are walked.
                            iterator.remove();

                            gateway.inetAddress = null;
                            // The gateway is posted with its address cleared, and listeners are
                            // notified once per removed gateway.
                            gateway.post(gateway);

                            Log.d("Updated gateway " + gateway, Log.Category.ICS2000_NETWORK_INFO);
                            notifyListeners();
                        }
                    }
                }

                DatagramPacket packet = new DatagramPacket(bytes, bytes.length, BROADCAST_ADDRESS, DEFAULT_PORT);
                Log.d("S " + new Message(bytes) + "\t" + ConnectivityProvider.getWifiIpAddress() + ":" + socket.getLocalPort() + " -> " + packet.getAddress().getHostAddress() + ":" + packet.getPort(), Log.Category.ICS2000_OUTGOING_ANNOUNCEMENTS);

                // The time is taken before sending, so any reply to this broadcast lands after
                // announceTime.
                announceTime = System.currentTimeMillis();
                socket.send(packet);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
