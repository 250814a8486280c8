/*
 * Opens the help screen with a plain intent and checks each of its three help links in turn. For
 * each link it clicks the first URL span in the text and reads the view intent that the click
 * starts. It then checks the intent's host and path, and that fetching the page answers HTTP 200.
 * The links and paths arrays are paired by index, so they must keep the same length and order.
 */
package com.veltanix.smarthome.ics2000.features.faq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Zigbee help links open their pages on the cloud. */
@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {

    @Rule
    public Hosts hosts = Hosts.seeded();

    @Test
    public void eachLinkOpensItsPage() throws Exception {
        // As the Zigbee installation screens start it.
        FaqActivity screen = Robolectric.buildActivity(FaqActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FaqActivity.class)).setup().get();
        int[] links = {R.id.videos, R.id.faq, R.id.compatibility};
        String[] paths = {"/videos/zigbee", "/faqs/zigbee", "/faqs/zigbee-compatibility"};

        for (int i = 0; i < links.length; i++) {
            TextView text = (TextView) screen.findViewById(links[i]);
            URLSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
            // Robolectric records the started activity instead of launching it, and
            // getNextStartedActivity removes it from that record. Each pass therefore reads only
            // the intent from its own link.
            spans[0].onClick(text);

            Intent view = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            URL page = new URL(view.getDataString());
            assertEquals("127.0.0.1", page.getHost());
            assertEquals(paths[i], page.getPath());
            // Because the page is actually fetched, a path that the local server does not serve
            // fails here, even when the URL looks right.
            assertEquals(200, ((HttpURLConnection) page.openConnection()).getResponseCode());
        }
    }
}
