/*
 * Runs a background thread for the service's lifetime that receives UDP datagrams on port 9761. It
 * re-sends each one, as the sender's host address and the trimmed text, in a broadcast intent
 * restricted to this app's package. onCreate starts the thread, and onDestroy stops it by clearing
 * the flag and closing the socket, both under the service's monitor.
 */
package com.veltanix.smarthome.commons.net;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;

import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.StandardCharsets;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Service used to listen to UDP messages by a LightwaveRF Wifi Link
 */
public class LightwaveRFListenerService extends Service
{
	private Thread UDPBroadcastThread;
	DatagramSocket socket;

	boolean shouldRestartSocketListen = true;
	private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());

	@Override
	public IBinder onBind(Intent intent)
	{
		return mMessenger.getBinder();
	}

	private static final class IncomingMessageHandler extends Handler
	{
	}

	@Override
	public void onCreate()
	{
		Log.d("onCreate " + this, Log.Category.SERVICES);
		super.onCreate();
		shouldRestartSocketListen = true;
		UDPBroadcastThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					while (shouldRestartSocketListen)
					{
						synchronized (LightwaveRFListenerService.this)
						{
							// The flag is rechecked inside the lock so that no socket is opened
							// after onDestroy has run.
							if (!shouldRestartSocketListen)
							{
								break;
							}
							if (socket == null || socket.isClosed())
							{
								// The socket is reopened only when it is absent or closed, so one
								// bound socket serves every pass of the loop.
								socket = new DatagramSocket(9761);
							}
						}
						byte[] buffer = new byte[1024];
						DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
						socket.receive(datagramPacket);
						final String sender = datagramPacket.getAddress().getHostAddress();
						// The whole 1024-byte buffer is decoded, and trim drops the NUL characters
						// of its unused tail along with surrounding whitespace. Longer datagrams
						// are truncated to 1024 bytes.
						final String message = new String(datagramPacket.getData(), StandardCharsets.UTF_8).trim();
						Log.i("LightwaveRF service received message from " + sender + ": " + message,
						  Log.Category.ICS1000_INCOMING_COMMUNICATION);

						Intent broadcast = new Intent("com.klikaan.lightwaverf.LIGHTWAVERF_MESSAGE_RECEIVED");
						// setPackage limits delivery to receivers inside this app.
						broadcast.setPackage(getPackageName());
						broadcast.putExtra("sender", sender);
						broadcast.putExtra("message", message);
						sendBroadcast(broadcast);
					}
				}
				catch (Exception e)
				{
					// Closing the socket in onDestroy makes the blocked receive throw, which ends
					// the loop here. Any other failure also ends listening for the rest of the
					// service's life.
					Log.d("LightwaveRF service stopped listening for UDP broadcasts: " + e.getMessage());
					e.printStackTrace();
				}
			}
		});
		UDPBroadcastThread.start();
		Log.i("LightwaveRF service started listening for UDP broadcasts on port 9761",
		  Log.Category.ICS1000_INCOMING_COMMUNICATION);
	}

	@Override
	public void onDestroy()
	{
		Log.d("onDestroy " + this, Log.Category.SERVICES);
		synchronized (this)
		{
			shouldRestartSocketListen = false;
			if (socket != null)
			{
				// Closing the socket wakes the listener thread blocked in receive.
				socket.close();
			}
		}
	}
}
