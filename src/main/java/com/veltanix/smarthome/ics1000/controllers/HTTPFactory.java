/*
 * Builds, without sending them, the HTTP requests that upload settings XML to the cloud and set a
 * PIN, aimed at the server held in a static field that HttpService also reads. saveDataToCloud
 * returns a UTF-8 form-encoded POST, and sendPIN returns a GET whose query values are URL-encoded.
 */
package com.veltanix.smarthome.ics1000.controllers;

import com.veltanix.smarthome.commons.net.Server;
import com.veltanix.smarthome.commons.utils.StandardCharsets;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public final class HTTPFactory {

    /**
     * Process-wide and starting at ALPHA; setCurrentServer changes the target for every later
     * request built here or in HttpService.
     */
    private static Server currentServer = Server.ALPHA;

    private static String getServerURI(String serverAPI) {
        return HttpService.getServerURI(serverAPI);
    }

    public static Server getCurrentServer() {
        return currentServer;
    }

    public static void setCurrentServer(Server server) {
        currentServer = server;
    }

    public static HttpPost saveDataToCloud(String email, String pin, String mac, String settingsXml) {
        // Only this exact single-quoted XML declaration is rewritten to double quotes; any other
        // declaration, or none, passes through unchanged.
        if (settingsXml.indexOf("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>") != -1) {
            settingsXml = settingsXml.replace(
                "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>",
                "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
        }

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(7);
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("pin", pin));
        params.add(new BasicNameValuePair("settings", settingsXml));
        params.add(new BasicNameValuePair("signature", "JSiPhone"));
        params.add(new BasicNameValuePair("secret", "YOUR_API_SECRET"));
        params.add(new BasicNameValuePair("timestamp", "1351178968"));
        params.add(new BasicNameValuePair("mac", mac));

        // Java guarantees UTF-8, so the catch does not run in practice; if it did, the entity
        // would stay null and the POST would carry no body.
        UrlEncodedFormEntity paramsEntity = null;
        try {
            paramsEntity = new UrlEncodedFormEntity(params, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpPost httpPost = new HttpPost(getServerURI("/manager/saveuserdata.php"));
        httpPost.setEntity(paramsEntity);
        return httpPost;
    }

    public static HttpGet sendPIN(String email, String mac, String pin) {
        String url_setPin = getServerURI("/setpin.php") + "?action=P&pin=" + encodeQueryValue(pin)
            + "&mac=" + encodeQueryValue(mac) + "&email=" + encodeQueryValue(email);
        return new HttpGet(url_setPin);
    }

    private static String encodeQueryValue(String value) {
        // A null value stays null and is appended as the text null by the concatenation in
        // sendPIN.
        if (value == null) return null;
        try {
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Falls back to the raw value, unencoded.
            return value;
        }
    }
}
