package com.veltanix.smarthome.ics1000.tasks;

import android.os.AsyncTask;

import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.veltanix.smarthome.ics1000.controllers.HttpService;
import com.veltanix.smarthome.ics1000.models.Home;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the gateway for its meter reading through the cloud relay, the way the HTTP messenger sends
 * other commands, and hands the "?W=..." answer to Home.setMeterValues as the UDP receiver does
 * with transaction 999.
 */
public final class FetchEnergyDataTask extends AsyncTask<String, Void, String> {

    private final String email;
    private final String mac;

    public FetchEnergyDataTask(String email, String mac) {
        this.email = email;
        this.mac = mac;
    }

    @Override
    protected final String doInBackground(String... params) {
        if (email == null || email.isEmpty() || mac == null || mac.isEmpty()) return null;

        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(HttpService.getServerURI("/writerecord.php"));
        try {
            List<BasicNameValuePair> parameters = new ArrayList<>(7);
            parameters.add(new BasicNameValuePair("action", "I"));
            parameters.add(new BasicNameValuePair("signature", "JSiPhone"));
            parameters.add(new BasicNameValuePair("email", email));
            parameters.add(new BasicNameValuePair("name", mac));
            parameters.add(new BasicNameValuePair("secret", HttpService.secret("1351178968")));
            parameters.add(new BasicNameValuePair("timestamp", "1351178968"));
            parameters.add(new BasicNameValuePair("commandstring", "@?W"));
            post.setEntity(new UrlEncodedFormEntity(parameters, StandardCharsets.UTF_8.name()));
            HttpResponse response = client.execute(post);
            return HttpService.extractStringFromHttpResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected final void onPostExecute(String answer) {
        // Only a meter answer is used; anything else leaves the readings as they are.
        int index = answer == null ? -1 : answer.indexOf("?W=");
        if (index == -1) {
            Log.d("No meter reading in the cloud answer: " + answer);
            return;
        }
        Home.setMeterValues("999," + answer.substring(index).trim(), true);
    }
}
