/*
 * Keeps one reference-counted UDP session per Home with that home's gateway, built on three
 * threads. A heartbeat thread sends an announcement every 15 seconds and waits up to 2 seconds for
 * a reply. A server thread receives every datagram on the shared socket, and a handler thread
 * turns gateway updates into database writes and EventBus events. Connectivity callbacks start and
 * stop the session, and a reply or a timeout sets or clears the gateway's address. Callers get an
 * instance from getInstance and must pair it with releaseReference, whose last call tears
 * everything down.
 */
package com.veltanix.smarthome.commons.net;

import com.google.gson.JsonObject;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Version;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageType;
import com.veltanix.smarthome.commons.parsers.EventFactory;
import com.veltanix.smarthome.commons.parsers.events.StateUpdateEvent;
import com.veltanix.smarthome.commons.parsers.events.UpdateEvent;
import com.veltanix.smarthome.commons.utils.Bytes;
import com.veltanix.smarthome.commons.utils.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public final class MessageService implements ConnectivityProvider.Callback
{

	/**
	 * The map is keyed by Home, so equal homes share a service. It is guarded by the class lock
	 * through the static synchronized methods.
	 */
	private static Map<Home, MessageService> services = new HashMap<Home, MessageService>();

	public static synchronized MessageService getInstance(Home home)
	{
		if (!services.containsKey(home))
		{
			services.put(home, new MessageService(home));
		}
		MessageService messageService = services.get(home);
		// Every getInstance call, including the one that creates the service, counts as one
		// reference.
		messageService.acquireReference();
		return messageService;
	}

	private static synchronized void remove(MessageService service)
	{
		services.remove(service.home);
	}

	/**
	 * Handed to the client as the send lock for the acknowledgements the server thread sends.
	 */
	private final ReentrantLock SERVER_COMMUNICATION_LOCK = new ReentrantLock();
	private final EventBus eventBus;
	/**
	 * The hand-off point between threads: the heartbeat thread waits on it after each
	 * announcement, and the server thread wakes it when a reply arrives.
	 */
	private final Recipient<DatagramPacket> recipient;
	private final Gateway gateway;

	private Home home;
	private DatagramSocket socket;
	private UdpClient client;
	private ExecutorService server;
	private ScheduledExecutorService handler;
	private ScheduledExecutorService heartbeat;
	private HeartbeatRunnable heartbeatRunnable;
	private Future heartbeatTask;
	private ConnectivityProvider connectivityReceiver;
	private boolean running;
	private int references;

	private MessageService(Home home)
	{
		eventBus = new EventBus();
		recipient = new Recipient<DatagramPacket>();

		this.home = home;
		this.gateway = home.gateway;
		heartbeatRunnable = new HeartbeatRunnable(gateway);
		heartbeat = Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
		{
			@Override
			public Thread newThread(Runnable r)
			{
				return new Thread(r, "heartbeat");
			}
		});
		server = Executors.newSingleThreadExecutor(new ThreadFactory()
		{
			@Override
			public Thread newThread(Runnable r)
			{
				return new Thread(r, "server");
			}
		});
		handler = Executors.newScheduledThreadPool(1, new ThreadFactory()
		{
			@Override
			public Thread newThread(Runnable r)
			{
				return new Thread(r, "handler");
			}
		});
		client = new UdpClient((byte) 0);

		connectivityReceiver = new ConnectivityProvider(ApplicationContext.getInstance());
		connectivityReceiver.setCallback(this, true);
	}

	public final void publish(Object event)
	{
		// Concurrent publishers post one at a time on the shared bus.
		synchronized (eventBus)
		{
			eventBus.post(event);
		}
	}

	private synchronized void start()
	{
		if (!running)
		{
			running = true;
			// A zero initial delay sends the first announcement as soon as the session starts.
			server.submit(new ServerRunnable());
			heartbeatTask = heartbeat.scheduleWithFixedDelay(heartbeatRunnable, 0, 15L,
													TimeUnit.SECONDS);
		}
	}

	private synchronized void stop()
	{
		if (running)
		{
			running = false;
			// Passing false lets a heartbeat that is already running finish its send and wait.
			heartbeatTask.cancel(false);
			if (socket != null)
			{
				// Closing the shared socket ends any pending receive on it, and requireSocket
				// opens a fresh socket on the next start.
				socket.close();
			}
		}
	}

	private synchronized void acquireReference()
	{
		references++;
	}

	public final void releaseReference()
	{
		// Taking the class lock first matches getInstance and remove. No caller can fetch this
		// instance while it is torn down; a later getInstance builds a new one.
		synchronized (MessageService.class)
		{
			synchronized (this)
			{
				// At zero, teardown runs in this order: stop the session, drop the connectivity
				// callback, shut down all executors, clear the gateway address, then leave the
				// map.
				if (--references <= 0)
				{
					stop();

					connectivityReceiver.close();

					server.shutdownNow();
					heartbeat.shutdownNow();
					handler.shutdownNow();

					disconnectGateway();

					remove(this);
				}
			}
		}
	}

	public final void addObserver(Object observer)
	{
		eventBus.register(observer);
	}

	public final void removeObserver(Object observer)
	{
		eventBus.unregister(observer);
	}

	@Override
	public final void connectivityChanged(ConnectivityStatus status)
	{
		synchronized (this)
		{
			// A shut-down server executor means the last reference is gone, so no restart is
			// attempted even when the LAN comes back.
			if (status.lanConnected && !server.isShutdown())
			{
				start();
			}
			else
			{
				stop();
				// Losing the LAN also forgets the gateway address, so the next heartbeat after a
				// restart broadcasts.
				disconnectGateway();
			}
		}
	}

	private boolean requireSocket()
	{
		synchronized (this)
		{
			if (socket == null || socket.isClosed())
			{
				try
				{
					// An unbound socket gets an ephemeral local port. The client is pointed at it
					// so the heartbeat and server threads share one socket.
					socket = new DatagramSocket();
					client.setSocket(socket);
				}
				catch (SocketException e)
				{
					e.printStackTrace();
					try
					{
						synchronized (this)
						{
							// wait releases the monitor during the 2-second pause. This spaces out
							// the server loop's retries without blocking other synchronized calls.
							wait(2000);
						}
					}
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}
					return false;
				}
			}
		}
		return true;
	}

	private void disconnectGateway()
	{
		// The unlocked check is a fast path. The address is rechecked under the gateway's lock so
		// only the call that actually clears it posts the gateway.
		if (gateway == null || gateway.inetAddress == null)
		{
			return;
		}
		synchronized (gateway)
		{
			if (gateway.inetAddress != null)
			{
				gateway.inetAddress = null;
				gateway.post(gateway);
			}
			else
			{
				return;
			}
		}
	}

	private final class HeartbeatRunnable implements Runnable
	{
		private final int DEFAULT_PORT = 2012;
		private final int UDP_CONNECTION_TIMEOUT = 2000;
		private final InetAddress BROADCAST_ADDRESS;
		private final Gateway gateway;
		private Message announcement;

		public HeartbeatRunnable(Gateway gateway)
		{
			BROADCAST_ADDRESS = Gateway.createBroadcastAddress();
			this.gateway = gateway;
			// The announcement is built once with a random SID as hex text, frame number 254 and
			// the gateway's MAC. Only the magic number is refreshed before each send.
			int sid = new Random().nextInt();
			JsonObject body = new JsonObject();
			body.addProperty("SID", Integer.toHexString(sid));
			Message message = new Message();
			message.setFrameNumber(254);
			message.setMessageType(MessageType.ANNOUNCEMENT);
			byte[] macAddressBuffer = Bytes.macAddressToBytes(gateway.macAddress);
			message.setMacAddress(macAddressBuffer);
			message.setMagicNumber();
			message.setData(body.toString());
			announcement = message;
		}

		@Override
		public void run()
		{
			try
			{
				if (requireSocket())
				{
					// If another exchange holds the gateway's client lock, this beat is skipped
					// rather than queued. The unlock in finally is reached only after a successful
					// tryLock.
					if (!gateway.CLIENT_COMMUNICATION_LOCK.tryLock())
					{
						return;
					}
					try
					{
						announcement.setMagicNumber();
						byte[] data = announcement.toBytes();
						InetAddress address = gateway.inetAddress;
						if (address == null)
						{
							// With no known gateway address the announcement is broadcast, which
							// lets a reply set the address again.
							address = BROADCAST_ADDRESS;
						}
						DatagramPacket packet = new DatagramPacket(data, data.length, address, DEFAULT_PORT);
						// Holding recipient across send and waitFor keeps other code that
						// synchronizes on recipient from interleaving with this exchange.
						// waitFor's wait releases the lock so the server thread's wakeUp can get
						// in.
						synchronized (recipient)
						{
							Log.d("S " + announcement + "\t" + ConnectivityProvider.getWifiIpAddress() + ":" + socket.getLocalPort() + " ->" +
									  " " + packet.getAddress().getHostAddress() + ":" + packet.getPort(),
							  Log.Category.ICS2000_OUTGOING_ANNOUNCEMENTS);
							socket.send(packet);
							recipient.waitFor(UDP_CONNECTION_TIMEOUT);
						}
					}
					catch (GeneralTaskException e)
					{
						// -3: no reply within the timeout
						if (e.errorCode == -3)
						{
							Log.d("R timeout " + e.errorCode, Log.Category.ICS2000_INCOMING_COMMUNICATION);
							// A missed reply clears the gateway address, so the following beat
							// broadcasts.
							disconnectGateway();
						}
						else
						{
							e.printStackTrace();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						gateway.CLIENT_COMMUNICATION_LOCK.unlock();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private final class ServerRunnable implements Runnable
	{
		@Override
		public void run()
		{
			Log.d("started " + this, Log.Category.THREADS);
			// The loop runs while running is set. A SocketException, as when stop closes the
			// socket, ends it without a stack trace.
			try
			{
				while (running)
				{
					if (!requireSocket())
					{
						continue; // socket could not be created, try again
					}
					try
					{
						// A timeout of zero means none, so the thread blocks until a datagram
						// arrives or the socket is closed.
						socket.setSoTimeout(0);
						Message message = client.receive();
						if (message.isResponse())
						{
							InetAddress gatewayInetAddress = client.destinationAddress;
							// The reply's source becomes the gateway address, which is posted only
							// when it has changed.
							if (!gatewayInetAddress.equals(gateway.inetAddress))
							{
								gateway.inetAddress = gatewayInetAddress;
								gateway.post(gateway);
								Log.d("Updated gateway " + gateway, Log.Category.ICS2000_NETWORK_INFO);
							}
							recipient.wakeUp(null);
						}
						else
						{
							// Messages larger than 1067 are dropped without an acknowledgement.
							if (message.size() <= 1067)
							{
								SendOptions options = new SendOptions();
								options.lock = SERVER_COMMUNICATION_LOCK;
								options.address = client.destinationAddress;
								options.port = client.destinationPort;
								Message response = new Message();
								// Frame numbers wrap at 255, so frame 254 is answered with 0 and
								// frame 10 with 11.
								response.setFrameNumber((message.getFrameNumber() + 1) % 255);
								response.setMessageType(MessageType.ACKNOWLEDGE);
								response.setMacAddress(message.getMacAddressBytes());
								response.setMagicNumber();
								client.send(response, options);
								// Acknowledging first and then passing the message to the handler
								// thread frees the receive loop for the next datagram.
								handler.execute(new MessageHandler(message));
							}
						}
					}
					catch (GeneralTaskException e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (SocketException e)
			{
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			Log.d("stopped " + this, Log.Category.THREADS);
		}
	}

	private final class MessageHandler implements Runnable
	{
		private Message message;

		MessageHandler(Message message)
		{
			this.message = message;
		}

		@Override
		public void run()
		{
			Log.d("started " + this, Log.Category.THREADS);
			try
			{
				boolean shouldBeHandled =
				  message.getType() == MessageType.CONTROL_ENTITY || message.getType() == MessageType.UPDATE_ENTITY;
				if (shouldBeHandled)
				{
					byte[] gatewayMAC = Bytes.macAddressToBytes(gateway.macAddress);
					byte[] messageMAC = message.getMacAddressBytes();
					// Only CONTROL_ENTITY and UPDATE_ENTITY messages whose MAC matches this home's
					// gateway are applied; all others are dropped without logging.
					boolean gatewayIsSender = Arrays.equals(gatewayMAC, messageMAC);
					if (gatewayIsSender)
					{
						Object event = EventFactory.create(message, home);
						if (event == null || event == EventFactory.EVENT_TO_IGNORE)
						{
							Log.w("Message skipped!");
						}
						else
						{
							ApplicationContext context = ApplicationContext.getInstance();
							// This local home is the service's own home field.
							Home home = MessageService.this.home;
							HomeDataController controller = new HomeDataController(context.database, home.id);
							if (event instanceof StateUpdateEvent)
							{
								controller.handle((StateUpdateEvent) event);
							}
							else if (event instanceof UpdateEvent)
							{
								controller.handle((UpdateEvent) event);
							}
							Version v = message.getVersions();
							// The message's versions and magic number are stored both in the
							// database and on the in-memory home before the event is published.
							controller.db.homeDao.update(controller.homeId, message.getMagicNumber(), v);
							home.versions = v;
							//noinspection deprecation
							home.magicNumber = message.getMagicNumber();
							publish(event);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			Log.d("stopped " + this, Log.Category.THREADS);
		}
	}

}
