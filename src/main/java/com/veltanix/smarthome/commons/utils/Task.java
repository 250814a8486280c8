/*
 * Runs a Callable and turns any Exception it throws into an int code passed to the subclass's
 * onError. Success has no callback, and the Callable's result is thrown away. The catch order
 * matters because Java picks the first matching clause. SocketTimeoutException is a subclass of
 * InterruptedIOException, so it must come first to report -3 rather than -2. Throwables that are
 * not Exceptions are not caught and leave run().
 */
package com.veltanix.smarthome.commons.utils;

import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.exceptions.MessageDataTooBigException;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

/**
 * Task extends Runnable to handle all common exceptions that might occur during task execution.
 */

public abstract class Task implements Runnable
{
    /** Contains the code to be executed. */
    private Callable callable;

    /**
     * Initializes the callable that contains the code that needs to be exectuted.
     * @param callable code that needs to be executed.
     */
    protected Task(Callable callable)
    {
        this.callable = callable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run()
    {
        try
        {
            // The return value is ignored.
            callable.call();
        }
        catch (InterruptedException e) {
            Log.d("InterruptedException occurred in " + this + ": " + e.getMessage());
            onError(-2);
        }
		catch (GeneralTaskException e) {
			Log.d("GeneralTaskException occurred in " + this + ": " + e.getMessage());
			// The code comes from the exception itself rather than a fixed value.
			onError(e.errorCode);
			e.printStackTrace();
		}
        catch (SocketTimeoutException e) {
            Log.d("R timeout");
            // This branch logs a fixed text without the task or message.
            onError(-3);
        }
        catch (InterruptedIOException e) {
            Log.d("InterruptedIOException occurred in " + this + ": " + e.getMessage());
            onError(-2);
        }
        catch (MessageDataTooBigException e) {
            Log.d("MessageDataTooBigException occurred in " + this + ": " + e.getMessage());
            onError(65);
            e.printStackTrace();
        }
		catch (IllegalStateException e) {
			Log.d("IllegalStateException occurred in " + this + ": " + e.getMessage());
			onError(-4);
			e.printStackTrace();
		}
		catch (SocketException e) {
			Log.d("SocketException occurred in " + this + ": " + e.getMessage());
			onError(114);
			e.printStackTrace();
		}
		catch (UnknownHostException e) {
			Log.d("UnknownHostException occurred in " + this + ": " + e.getMessage());
			// This reports the same code as a SocketException, so onError cannot tell a failed
			// host lookup from a socket failure.
			onError(114);
			e.printStackTrace();
		}
		catch (NullPointerException e) {
			Log.d("NullPointerException occurred in " + this + ": " + e.getMessage());
			onError(64);
			e.printStackTrace();
		}
        catch (Exception e)
        {
            Log.d("Exception occurred in " + this + ": " + e.getMessage());
            // This is the catch-all code for any checked or runtime exception not matched above.
            onError(-1);
            e.printStackTrace();
        }
    }

    /** Abstract callback */
    public abstract void onError(int errorCode);
}
