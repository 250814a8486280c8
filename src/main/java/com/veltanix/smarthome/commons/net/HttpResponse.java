/*
 * Captures the status code and text body of a finished HttpURLConnection exchange in one object.
 * The constructor reads the code first because isOk decides which stream is read: the normal input
 * stream for a 200 and the error stream otherwise. The body is then logged and the reader is
 * closed.
 */
package com.veltanix.smarthome.commons.net;

import android.os.Build;

import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.StandardCharsets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Locale;

public final class HttpResponse
{
	public int responseCode;
	public String body;

	public HttpResponse(HttpURLConnection connection) throws IOException
	{
		responseCode = getResponseCode(connection);
		BufferedReader reader = null;
		try
		{
			InputStream inputStream;
			if (isOk())
			{
				inputStream = connection.getInputStream();
			}
			else
			{
				inputStream = connection.getErrorStream();
			}
			// getErrorStream can return null, and in that case body stays null.
			if (inputStream != null)
			{
				reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
				StringBuilder buffer = new StringBuilder();
				String line;
				// readLine strips line terminators, so a multi-line body is stored joined with no
				// separators.
				while ((line = reader.readLine()) != null)
				{
					buffer.append(line);
				}
				body = buffer.toString();
				// %03d pads the code to three digits, so 404 logs as "R 404 ..." and 7 as "R 007
				// ...".
				Log.d(String.format(Locale.US, "R %03d %s", responseCode, body));
			}
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * On API 16 and lower, an IOException while reading the response code is reported
	 * as 401 Unauthorized instead of being thrown.
	 */
	private static int getResponseCode(HttpURLConnection connection) throws IOException
	{
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
		{
			try
			{
				return connection.getResponseCode();
			}
			catch (IOException e)
			{
				Log.e(e.getMessage());
				return HttpURLConnection.HTTP_UNAUTHORIZED;
			}
		}
		else
		{
			return connection.getResponseCode();
		}
	}

	@SuppressWarnings("unused")
	public HttpResponse()
	{
		// Without a connection the response counts as 401, so isOk returns false.
		responseCode = HttpURLConnection.HTTP_UNAUTHORIZED;
	}

	/**
	 * Only exactly 200 counts as OK, so a 201 or 204 makes the constructor read the error stream.
	 */
	public final boolean isOk()
	{
		//noinspection SimplifiableIfStatement
		if (responseCode == HttpURLConnection.HTTP_OK)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public final String toString()
	{
		StringBuilder buffer = new StringBuilder(super.toString());
		buffer.append(String.format(Locale.US, "(%d, %s)", responseCode, body));
		return buffer.toString();
	}

}
