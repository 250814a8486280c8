/*
 * Lets one thread block until another hands it a value or a timeout passes. waitFor arms a
 * one-shot timer and sleeps on the object's monitor, and wakeUp stores the value and releases the
 * waiter. A timeout is reported as GeneralTaskException(-3).
 */
package com.veltanix.smarthome.commons.net;

import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Recipient<Update>
{

	private volatile boolean waiting;
	private volatile boolean timedOut;
	private Update received;
	private Runnable timeoutRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			synchronized (Recipient.this)
			{
				// Checking waiting under the same lock turns a timer that fires after a real
				// wakeUp into a no-op.
				if (waiting && !Thread.currentThread().isInterrupted())
				{
					timedOut = true;
					wakeUp(null);
				}
			}
		}
	};

	public final synchronized Update waitFor(int timeout) throws Exception
	{
		// A fresh executor is created per call and shut down in finally, so no timer outlives the
		// wait.
		ScheduledExecutorService timeoutRunner = Executors.newSingleThreadScheduledExecutor();
		try
		{
			waiting = true;
			timedOut = false;
			received = null;
			Future future = timeoutRunner.schedule(timeoutRunnable, timeout, TimeUnit.MILLISECONDS);
			while (waiting)
			{
				// The loop guards against spurious wake-ups, and wait releases the monitor so
				// wakeUp and the timer can run.
				wait();
			}
			// The timeout task marks its own wake-up: cancel would still succeed while it runs.
			if (!timedOut)
			{
				future.cancel(true);
				return received;
			}
			// the timeout task already ran: nothing was received in time
			throw new GeneralTaskException(-3);
		}
		finally
		{
			timeoutRunner.shutdownNow();
		}
	}

	public final synchronized void wakeUp(Update received)
	{
		this.received = received;
		waiting = false;
		notify();
	}

}
