/*
 * Network helpers for the cloud controllers: turning a script path into a full URL on the chosen
 * server, downloading a home's settings with email and PIN, checking stored credentials, reading a
 * response body as text, and opening the offline screen after a connection failure. pullHome posts
 * the form, reads the body through extractStringFromHttpResponse and shuts its client down however
 * the request ends.
 */
package com.veltanix.smarthome.ics1000.controllers;

import android.content.Intent;

import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.veltanix.smarthome.ics1000.activities.LightWaveRFActivity;
import com.veltanix.smarthome.ics1000.activities.OfflineActivity;
import com.veltanix.smarthome.ics1000.models.Home;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class HttpService {

	/**
	 * Uses the same server as HTTPFactory, so switching it there redirects these calls too. The
	 * Java system property smarthome.cloud1000, when set, is the base URL instead.
	 */
	public static String getServerURI(String script) {
        // The script is appended as it is with no separator added, so callers pass paths that
        // begin with a slash.
        return System.getProperty("smarthome.cloud1000", HTTPFactory.getCurrentServer().address.toString()) + script;
    }

	public static String pullHome(final String email, final String pin) {
        final HttpClient httpClient = new DefaultHttpClient();
        final HttpPost httpPostRequest = new HttpPost(getServerURI("/getsettingsxml.php"));
        // Stays null when an IOException occurs, which is how callers tell a network failure apart
        // from an empty reply, which comes back as an empty string.
        String result = null;
        try {
            // Post data
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
            params.add(new BasicNameValuePair("action", "D"));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("pin", pin));

            httpPostRequest.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8.name()));
            HttpResponse response = httpClient.execute(httpPostRequest);

            result = extractStringFromHttpResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the connection manager is released even when execute or reading
            // the body throws.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    public static boolean haveCredentials(LightwaveRFController controller) {
        String email = controller.account.email;
        String pin = controller.account.password;
        String mac = controller.gateway.gateway.getMacAddressString();
        // False as soon as any one of email, password or gateway MAC is null or empty; only when
        // all three have text does sync go on to upload.
        return (email == null || email.isEmpty() || pin == null || pin.isEmpty() || mac == null || mac.isEmpty()) ? false : true;
    }

    public static String secret(String timestamp) {
        String key = "YOUR_SECRET_SALT" + timestamp;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.digest(key.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "YOUR_API_SECRET";
    }

    public static String extractStringFromHttpResponse(HttpResponse response) throws IOException {
        String line = null;
        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();
        StringBuilder sb = new StringBuilder();
        try {
            // readLine strips line endings and empty lines are skipped, so a body like a, blank
            // line, b becomes a and b, each ending in a newline; the text always ends with a
            // newline unless it is empty.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8), 8096);
            while ((line = bufferedReader.readLine()) != null) {
                if (!line.isEmpty()) {
                    sb.append(line);
                    sb.append("\n");
                }
            }
        } finally {
            // Only the underlying stream is closed, and that happens in finally, so it is released
            // even if reading fails partway.
            is.close();
        }
        return sb.toString();
    }

    /**
     * Does nothing when no main activity is registered; otherwise it starts the offline screen on
     * top of that activity.
     */
    static void showConnectionError() {
        LightWaveRFActivity activity = Home.getMainActivity();
        if (activity != null)
            activity.startActivity(new Intent(activity, OfflineActivity.class));
    }
}
