/*
 * Sends gateway commands either as local UDP broadcasts or as HTTP posts to a web service, and
 * manages the lifecycle of the local path. start launches and binds LightwaveRFListenerService,
 * registers a receiver for its message broadcast, opens the UDP socket and schedules a ping every
 * ten seconds; stop undoes each step behind its own flag. UDP commands share one FIFO queue whose
 * head is the only command awaiting a reply. A main-thread timeout resends the head up to three
 * times, then drops the whole queue. A reply that matches the head's three-digit transaction ID
 * removes it and sends the next command. getMessageTransmitter chooses UDP only when the switch is
 * reachable on the local network.
 */
package com.veltanix.smarthome.ics1000.controllers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.text.TextUtils;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.net.LightwaveRFListenerService;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.SharedData;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.veltanix.smarthome.commons.utils.Toasts;
import com.veltanix.smarthome.ics1000.models.Event;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.ics1000.tasks.FetchEnergyDataTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class ICS1000GatewayController
		extends AbstractGatewayController
{
	/**
	 * Ping period in milliseconds; the first ping has no delay.
	 */
	private final int PING_INTERVAL = 10 * 1000;
	/**
	 * Time in milliseconds to wait for a reply before messageTimeOutRunnable resends or gives up.
	 */
	private final int MESSAGE_RESPONSE_TIME_OUT = 2 * 1000;
	private final int RETRY_ATTEMPTS = 3;
	/**
	 * Counts down once per timeout and is reset to RETRY_ATTEMPTS each time a new head is sent.
	 */
	private int retryCount = RETRY_ATTEMPTS;
	/**
	 * Three threads shared by the ping schedule and the UDP sends.
	 */
	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(3);
	/**
	 * Holds formatted commands such as "100,@?v\n". The head is the command in flight, and it is
	 * touched from executor threads, the main-thread timeout and onReceive.
	 */
	private Queue<String> messageQueue = new LinkedBlockingQueue<>();
	/**
	 * Pings only when no command is pending, so a ping never sits behind real traffic; ID 100
	 * sends its reply to the case-100 branch of onReceive.
	 */
	public Runnable queuePingMessage = new Runnable()
	{
		@Override
		public final void run()
		{
			Log.d("starting task: ics1000 ping", Log.Category.ASYNC_TASKS, Log.Category.ICS1000_OUTGOING_COMMUNICATION);
			if (messageQueue.isEmpty())
			{
				udpMessageSender.queue(100, "@?v");
			}
		}
	};
	private Runnable messageTimeOutRunnable = new Runnable()
	{
		@Override
		public final void run()
		{
			Log.d("starting task: ics1000 message timeout", Log.Category.ASYNC_TASKS);
			// Starting from 3, the first three timeouts leave 2, 1 and 0 and each resends the
			// head. The fourth reaches -1, logs and removes the head, marks the switch lost and
			// drops the rest of the queue.
			if (--retryCount < 0)
			{
				Log.i("ICS-1000 controller discarded " + messageQueue.poll().replace("\n", "") + " due to a time-out", Log.Category.ICS1000_OUTGOING_COMMUNICATION);
				retryCount = RETRY_ATTEMPTS;
				lostSwitch();
				messageQueue.clear();
			}
			else
			{
				// send posts a fresh timeout, so the cycle continues until a reply or the discard.
				udpMessageSender.send(messageQueue.peek());
			}
		}
	};
	private LightwaveRFController controller;
	private boolean serviceIsBound;
	private boolean serviceStarted;
	private boolean transmitterStarted;
	private boolean receiverIsRegistered;
	private Messenger messenger = null;
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(final ComponentName className, final IBinder service)
		{
			Log.i("ICS-1000 controller connected to " + className.getShortClassName());
			messenger = new Messenger(service);
			// Flags that onServiceConnected has run; start already set this flag when it asked for
			// the bind.
			serviceIsBound = true;
		}

		@Override
		public final void onServiceDisconnected(final ComponentName className)
		{
			Log.i("ICS-1000 controller disconnected from " + className.getShortClassName());
			messenger = null;
			serviceIsBound = false;
		}
	};
	private HTTPMessenger httpMessenger;
	private LightwaveRFMessageReceiver receiver;
	private UDPMessageSender udpMessageSender;
	private Future sendPingTask;
	private Future messageTimeoutTask;
	/**
	 * Uses the main looper so the timeout runs on the same thread as onReceive, and
	 * removeCallbacks there cannot race with it.
	 */
	private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

	public ICS1000GatewayController(final LightwaveRFController controller)
	{
		this.controller = controller;
		Log.i("creating a new httpMessenger and a new BroadcastReceiver");
		httpMessenger = new HTTPMessenger();
		receiver = new LightwaveRFMessageReceiver();
	}

	public final void start(final Context context)
	{
		// Each step sits behind its own flag, so repeated start calls do not start, bind, register
		// or open anything twice.
		if (!serviceStarted)
		{
			context.startService(new Intent(context, LightwaveRFListenerService.class));
			Log.i("ICS-1000 controller started listening");
			serviceStarted = true;
		}

		if (!serviceIsBound)
		{
			context.bindService(new Intent(context, LightwaveRFListenerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
			Log.i("ICS-1000 controller service bound");
			serviceIsBound = true;
		}

		if (!receiverIsRegistered)
		{
			if (receiver == null)
			{
				receiver = new LightwaveRFMessageReceiver();
			}
			// onReceive checks the action again and ignores any other intent.
			context.registerReceiver(receiver, new IntentFilter("com.klikaan.lightwaverf.LIGHTWAVERF_MESSAGE_RECEIVED"));
			Log.i("ICS-1000 controller receiver registered");
			receiverIsRegistered = true;
		}

		if (!transmitterStarted)
		{
			try
			{
				// Opening the socket can throw; the catch marks the switch lost and leaves
				// transmitterStarted false.
				udpMessageSender = new UDPMessageSender();
				Log.i("ICS-1000 controller transmitter started");

				Log.i("Current state = " + state);

				if (receiver == null)
				{
					Log.i("My receiver is null, no wonder I dont receive any messages!");
				}
				transmitterStarted = true;
			}
			catch (SocketException e)
			{
				e.printStackTrace();
				lostSwitch();
				Log.i("ICS-1000 controller lost switch and changed state to remote");
			}

			sendPingTask = executor.scheduleAtFixedRate(queuePingMessage, 0, PING_INTERVAL, TimeUnit.MILLISECONDS);
			Log.i("ICS-1000 controller started pinging");
		}
	}

	public final void stop(final Context context)
	{
		// Cancels the ping, drops any pending timeout, resets the retries and empties the queue so
		// that a later start begins with a clean state; closing the socket ends the UDP path.
		if (transmitterStarted)
		{
			sendPingTask.cancel(false);
			timeoutHandler.removeCallbacks(messageTimeOutRunnable);
			retryCount = RETRY_ATTEMPTS;
			messageQueue.clear();
			Log.i("ICS-1000 controller stopped pinging");

			udpMessageSender.socket.close();
			udpMessageSender = null;
			transmitterStarted = false;
		}

		if (receiverIsRegistered && receiver != null)
		{
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		// Cleared even when the receiver was already null, so the next start registers a new one.
		receiverIsRegistered = false;

		if (serviceIsBound)
		{
			try
			{
				// Unbinding a service that is not bound throws IllegalArgumentException; it is
				// logged, and the flag is cleared anyway.
				context.unbindService(serviceConnection);
			}
			catch (IllegalArgumentException e)
			{
				Log.e("Trying to unbind a service that was not bound.");
				e.printStackTrace();
			}
			serviceIsBound = false;
		}
		if (serviceStarted)
		{
			context.stopService(new Intent(context, LightwaveRFListenerService.class));
			Log.i("ICS-1000 controller stopped listening");
			serviceStarted = false;
		}
	}

	public final MessageSender getMessageTransmitter()
	{
		boolean SSIDIsSet = !TextUtils.isEmpty(controller.home.getSSIDName());
		boolean onHomeWifi = Home.getCurrentSSID().equals(controller.home.getSSIDName());

		// UDP needs three things: remote is not forced, the switch has answered, and the app is
		// registered. In addition, either the Wi-Fi check is off, no home SSID is stored, or the
		// phone is on that SSID. Example: the stored SSID is "HomeNet", the current one is "Cafe"
		// and the check is on, so HTTP is returned.
		if ((!forceRemote && switchAvailable && !notRegistered) && (!checkWifiEquality || !SSIDIsSet || onHomeWifi))
		{
			return udpMessageSender;
		}
		else
		{
			return httpMessenger;
		}
	}

	/**
	 * Posts each command as a form to /writerecord.php after a 100 ms delay. The response is read
	 * and ignored.
	 */
	private final class HTTPMessenger
			extends LightwaveRFMessageSender
	{
		private final int POST_DELAY = 100;
		private final int METER_DATA_INTERVAL = 10000;
		private HttpService httpService = new HttpService();
		private Timer httpScheduler = new Timer();

		@Override
		public final void queue(final int transactionID, final String message)
		{
			final String email = new SharedData(ApplicationContext.getInstance()).getEmail();
			final String mac = gateway.getMacAddressString();

			// Without a stored email and gateway MAC the command is silently dropped.
			if (email == null || mac == null)
			{
				return;
			}
			if (email.isEmpty() || mac.isEmpty())
			{
				return;
			}

			// All tasks run in turn on the single Timer thread, so posts leave in the order they
			// were queued.
			TimerTask timerTask = new TimerTask()
			{
				@Override
				public final void run()
				{
					Calendar.getInstance();
					// A new client is made per post, and its connections are shut down in finally.
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(HttpService.getServerURI("/writerecord.php"));
					try
					{
						// Sends the email, the gateway MAC as "name", a fixed timestamp, a secret
						// that HttpService.secret derives from that timestamp, and the raw
						// command.
						List<BasicNameValuePair> parameters = new ArrayList<>(7);
						parameters.add(new BasicNameValuePair("action", "I"));
						parameters.add(new BasicNameValuePair("signature", "JSiPhone"));
						parameters.add(new BasicNameValuePair("email", email));
						parameters.add(new BasicNameValuePair("name", mac));
						parameters.add(new BasicNameValuePair("secret", HttpService.secret("1351178968")));
						parameters.add(new BasicNameValuePair("timestamp", "1351178968"));
						parameters.add(new BasicNameValuePair("commandstring", message));
						post.setEntity(new UrlEncodedFormEntity(parameters, StandardCharsets.UTF_8.name()));
						HttpResponse response = client.execute(post);
						response.getStatusLine();
						HttpService.extractStringFromHttpResponse(response);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// A network failure shows a connection error; the command is not retried.
						HttpService.showConnectionError();
					}
					finally
					{
						client.getConnectionManager().shutdown();
					}
				}
			};
			httpScheduler.schedule(timerTask, POST_DELAY);
		}

		@Override
		public final void getMeterData()
		{
			(new FetchEnergyDataTask(controller.account.email, controller.gateway.gateway.getMacAddressString())).execute("");

			// About ten seconds after the web fetch, meter data is also requested over UDP if the
			// transmitter is running.
			final TimerTask timerTask = new TimerTask()
			{
				public final void run()
				{
					if (udpMessageSender != null)
					{
						udpMessageSender.getMeterData();
					}
				}
			};
			httpScheduler.schedule(timerTask, METER_DATA_INTERVAL);
		}
	}

	private final class UDPMessageSender
			extends LightwaveRFMessageSender
	{
		/**
		 * Commands go to this port on the broadcast address; the socket itself listens on an
		 * ephemeral port.
		 */
		private final int port = 9760;
		byte[] bytes = new byte[1024];
		final InetAddress address;
		DatagramSocket socket;

		public UDPMessageSender()
				throws SocketException
		{
			try
			{
				// Uses the limited broadcast address, or the Java system property
				// smarthome.broadcast when set. Replies arrive through the listener service's
				// broadcast, not on this socket.
				address = InetAddress.getByName(System.getProperty("smarthome.broadcast", "255.255.255.255"));
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
				throw new SocketException("Failed to look up address");
			}
			socket = new DatagramSocket();
			Log.i("ICS-1000 controller created socket on port " + socket.getLocalPort());
		}

		@Override
		public final void queue(final int transactionID, final String message)
		{
			// %03d pads the ID, so queue(5, "x") gives "005,x\n"; onReceive matches replies
			// against these first three characters.
			final String cmd = String.format("%03d,%s\n", transactionID, message);
			// An idle queue sends at once with full retries; otherwise the command waits until a
			// reply or a discard frees the head.
			if (messageQueue.isEmpty())
			{
				messageQueue.add(cmd);
				retryCount = RETRY_ATTEMPTS;
				send(cmd);
			}
			else
			{
				messageQueue.add(cmd);
			}
		}

		public final void send(final String message)
		{
			// The timeout is posted to the main thread before the packet goes out. onReceive
			// removes it from timeoutHandler.
			timeoutHandler.postDelayed(messageTimeOutRunnable, MESSAGE_RESPONSE_TIME_OUT);
			// The packet is sent on the executor because send is called from the main thread,
			// where Android forbids network I/O.
			executor.execute(new Runnable()
			{
				@Override
				public final void run()
				{
					try
					{
						final byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
						DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, port);
						socket.send(packet);
						Log.i("ICS-1000 controller sent message over UDP: " + message, Log.Category.ICS1000_OUTGOING_COMMUNICATION);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// A send failure marks the switch lost; the timeout posted above still
						// fires.
						lostSwitch();
					}
				}
			});
		}
	}

	public class LightwaveRFMessageReceiver
			extends BroadcastReceiver
	{
		/**
		 * Shows the "press to link" toast once per receiver; stop discards the receiver, so the
		 * toast can show again after a restart.
		 */
		private boolean notifyNotRegistered = true;

		private LightwaveRFMessageReceiver()
		{
		}

		private int parseNumber(final String value)
		{
			try
			{
				// Trims first, so " 42 " gives 42; text that is not a number gives -1.
				return Integer.parseInt(value.trim());
			}
			catch (final NumberFormatException e)
			{
				return -1;
			}
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d("onReceive " + intent + " (" + this + ")", Log.Category.BROADCAST_RECEIVERS);

			if (!intent.getAction().equals("com.klikaan.lightwaverf.LIGHTWAVERF_MESSAGE_RECEIVED"))
			{
				Log.i("Invalid intent: " + intent.getAction());
				return;
			}

			// Any valid broadcast cancels the pending timeout, including "*!" messages.
			timeoutHandler.removeCallbacks(messageTimeOutRunnable);

			final Bundle extras = intent.getExtras();
			final String data = extras != null ? extras.getString("message", "") : "";
			Log.i("ICS-1000 controller received message over UDP: " + data, Log.Category.ICS1000_INCOMING_COMMUNICATION);

			// Any incoming message marks the switch reachable, which getMessageTransmitter needs
			// in order to choose UDP.
			switchAvailable();

			// "*!" messages are not replies. The queue head is not removed, so it is sent again
			// below. The MAC address they carry goes to the whitelisting listeners.
			if (data.startsWith("*!"))
			{
				try
				{
					final String macAddress = new JSONObject(data.substring(2)).getString("mac");
					for (WhiteListingListener listener : whiteListingListeners)
					{
						listener.macAddressChanged(macAddress);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// "042,OK\n" splits into "042" and "OK", giving ID 42; the limit of 2 keeps later
				// commas inside the payload.
				final String[] tokens = data.replace("\n", "").split(",", 2);
				final int transactionID = tokens.length == 2 ? parseNumber(tokens[0]) : -1;

				// The head is removed even on a mismatch, so a reply with the wrong ID drops the
				// pending command without retrying it.
				String originalMessage = messageQueue.poll();
				if (originalMessage == null || transactionID != Integer.parseInt(originalMessage.substring(0, 3)))
				{
					Log.d("ICS-1000 controller discarded " + data + " due to a transaction conflict. Expected a response on " + originalMessage, Log.Category.ICS1000_INCOMING_COMMUNICATION);
				}
				else
				{
					final String payload = tokens[1];

					switch (transactionID)
					{
						case 999:
						{
							// meter reading
							Home.setMeterValues("999," + payload, true);
							break;
						}
						case 998:
						{
							if (!payload.contains("?V="))
							{
								Toasts.userMessage(Home.getMainActivity(), R.string.device_already_registered);
							}
							break;
						}
						case 100:
						{
							// An ERR reply to the ping marks the app unregistered, which forces
							// HTTP in getMessageTransmitter.
							if (payload.startsWith("ERR"))
							{
								setNotRegistered(true);
								if (notifyNotRegistered)
								{
									Toasts.userMessage(Home.getMainActivity(), R.string.ics1000_press_to_link);
									notifyNotRegistered = false;
								}
							}
							else
							{
								setNotRegistered(false);
								// Takes the text after "?V=" with the quotes removed. If "?V=" is
								// absent, indexOf gives -1 and the cut starts at index 2, so
								// "ABCD" yields "CD".
								final String firmwareVersion = payload.substring(Math.min(payload.indexOf("?V=") + 3, payload.length())).replace("\"", "");
								controller.gateway.gateway.firmwareVersion = firmwareVersion;
							}
							break;
						}
						default:
						{
							// "ERR,3,text" splits into "ERR", "3" and "text"; a missing or
							// non-numeric code becomes -1 and is not handled.
							final String[] ackTokens = payload.trim().split(",");
							switch (ackTokens[0].trim())
							{
								case "OK":
								{
									break;
								}
								case "ERR":
								{
									final int errorCode = ackTokens.length > 1 ? parseNumber(ackTokens[1]) : -1;
									Log.d("Handling error code " + errorCode + ":" + (ackTokens.length > 2 ? ackTokens[2].trim() : ""));
									switch (errorCode)
									{
										case 3:
										{
											// recreate and queue the event named in the original message
											final String[] messageToken = originalMessage.split("\"");
											if (messageToken.length > 1)
											{
												final String eventName = messageToken[1];
												Event event = controller.home.getEvent(eventName);
												// A name longer than 16 characters is sent cut to
												// its first 15, as LightwaveRFMessageSender stores it.
												for (Event stored : controller.home.getEvents())
												{
													// This loop only fills in the event when the
													// exact-name lookup found nothing.
													if (event == null && stored.name.length() > 16 && stored.name.substring(0, 15).equals(eventName))
													{
														event = stored;
													}
												}
												if (event != null)
												{
													// The event is recreated and then queued, both
													// through whichever transmitter is current at that
													// moment.
													getMessageTransmitter().createEvent(event);
													getMessageTransmitter().queue(event);
												}
											}
											break;
										}
									}
									break;
								}
								default:
								{
									Log.d("Unhandled response: " + payload);
									break;
								}
							}
							break;
						}
					}
				}
			}

			// Runs after every handled broadcast. For "*!" messages the head was not removed, so
			// the same command goes out again.
			if (!messageQueue.isEmpty())
			{
				// reset the retries and send the next queued message
				retryCount = RETRY_ATTEMPTS;
				udpMessageSender.send(messageQueue.peek());
			}
		}
	}
}
