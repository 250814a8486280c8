/*
 * Moves a home's settings between the app and the cloud. login downloads the settings XML for an
 * email and PIN, tidies it and hands it to the XML parser to build an account. sync serializes the
 * controller's home and posts it with the credentials, gateway MAC, timestamp and secret; when
 * credentials are missing it shows a user message and sends nothing, and an IOException opens the
 * offline screen.
 */
package com.veltanix.smarthome.ics1000.controllers;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.veltanix.smarthome.commons.utils.Toasts;
import com.veltanix.smarthome.ics1000.models.LightwaveRFAccount;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class ICS1000CloudController {

    private LightwaveRFController controller;

    public ICS1000CloudController(LightwaveRFController controller) {
        this.controller = controller;
    }

    public static LightwaveRFAccount login(String email, String pin) {
        // pullHome returns null on a network failure, so a failed request and a server reply
        // starting with no both make login return null.
        String homeXml = HttpService.pullHome(email, pin);
        //If no home returned from server
        if (homeXml == null || homeXml.isEmpty() || homeXml.startsWith("no")) return null;

        //Remove begin and end spaces
        homeXml = homeXml.trim();
        // Wherever EN runs straight into http, a closing quote, a space and an opening quote are
        // put between them, turning one quoted run into two.
        homeXml = homeXml.replace("ENhttp", "EN\" \"http");
        // Whitespace between a closing > and the next < is removed, so a tag, a newline and
        // indented tags collapse into adjacent tags and whitespace-only text nodes disappear
        // before parsing.
        Pattern cleanXml = Pattern.compile("\\>[\\s]+\\<");
        homeXml = cleanXml.matcher(homeXml).replaceAll("><");

        return ICS1000XMLParser.parseAccount(email, pin, homeXml);
    }

    public final void sync() {
        // Serializing happens before the credential check, so it runs even when sync then returns
        // early.
        String xml = ICS1000XMLParser.homeDataToXMLString(controller);
        if (!HttpService.haveCredentials(controller)) {
            Toasts.userMessage(ApplicationContext.getInstance(), R.string.ics1000_make_sure_we_have);
            return;
        }
        String email = controller.account.email;
        String pin = controller.account.password;
        String mac = controller.gateway.gateway.getMacAddressString();

        // The same value goes into the timestamp field and into secret, keeping the two form
        // fields built from one string.
        final String timestamp = "1351178968";

        final HttpClient httpClient = new DefaultHttpClient();
        final HttpPost httpPostRequest = new HttpPost(HttpService.getServerURI("/manager/saveuserdata.php"));
        if (xml.indexOf("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>") != -1) {
            xml = xml.replace("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
        }
        try {
            // Post data
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(7);
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("pin", pin));
            params.add(new BasicNameValuePair("settings", xml));
            params.add(new BasicNameValuePair("signature", "JSiPhone"));
            params.add(new BasicNameValuePair("secret", HttpService.secret(timestamp)));
            params.add(new BasicNameValuePair("timestamp", timestamp));
            params.add(new BasicNameValuePair("mac", mac));

            httpPostRequest.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8.name()));
            httpClient.execute(httpPostRequest);
        }
        catch (IOException e) {
            // Covers failures while encoding the form or executing the post; the server's reply
            // itself is not read.
            HttpService.showConnectionError();
        }
        finally {
            // The early return for missing credentials comes before the client is created, so only
            // a client that was actually made gets shut down here.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
