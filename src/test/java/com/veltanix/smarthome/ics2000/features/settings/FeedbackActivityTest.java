/*
 * Sends a bug report from the feedback screen, opened from the settings list, and reads back what
 * the cloud received. Each stored report is a hex string that decrypt turns into JSON, using AES
 * in CBC mode with Feedback.LOG_KEY and the IV carried in the report's first 16 bytes. The test
 * checks the toast and the topic, type and message of the first part. It also checks that every
 * part shares one file name and holds at most 2000 message characters.
 */
package com.veltanix.smarthome.ics2000.features.settings;

import static com.veltanix.smarthome.ics2000.features.settings.SettingsActivityTest.loginAsDeveloper;
import static com.veltanix.smarthome.ics2000.features.settings.SettingsActivityTest.open;
import static com.veltanix.smarthome.ics2000.features.settings.SettingsActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.calex.smarthome.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.models.cloud.Feedback;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback sent from its screen reaches the cloud's log.php, readable with the shared log key. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Not a rule of its own: withSettings wraps it as the outer rule of the chain below.
     */
    public final Hosts hosts = Hosts.seeded();

    @Rule
    public final TestRule settings = SettingsActivityTest.withSettings(hosts);

    /** A report as log.php gets it: hex of a 16-byte IV and the AES/CBC encrypted JSON. */
    private static JsonObject decrypt(String report) throws Exception {
        // Two hex digits give one byte, so "1f" becomes 31 and a 68-character report yields 34
        // bytes; an odd trailing digit is dropped by the integer division.
        byte[] bytes = new byte[report.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(report.substring(2 * i, 2 * i + 2), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 decoded bytes are the IV; the key must match the one the app encrypted
        // with, or doFinal fails when it strips the PKCS5 padding.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Feedback.LOG_KEY, "AES"), new IvParameterSpec(bytes, 0, 16));
        // Everything after the IV is the ciphertext, and it decrypts to UTF-8 JSON text.
        byte[] json = cipher.doFinal(Arrays.copyOfRange(bytes, 16, bytes.length));
        return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void feedbackIsSentToTheCloud() throws Exception {
        loginAsDeveloper(hosts);
        SettingsActivity settings = open();
        row(settings, R.string.send_feedback).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();

        ((Spinner) screen.findViewById(R.id.topic_spinner)).setSelection(Feedback.Topic.SETTINGS.ordinal());
        ((Spinner) screen.findViewById(R.id.type_spinner)).setSelection(Feedback.Type.BUG.ordinal());
        ((EditText) screen.findViewById(R.id.summary)).setText("The LEDs stay on");
        // Topic and type were chosen above by enum ordinal, which only works while the spinner
        // entries follow the order of Feedback.Topic and Feedback.Type; this click submits the
        // form.
        screen.findViewById(R.id.done_button).performClick();

        // The screen finishes itself once sending is done, so the toast and the cloud's list are
        // checked only after that.
        Hosts.waitFor(() -> screen.isFinishing());
        assertEquals(screen.getString(R.string.your_feedback_has_been_received_thank_you), ShadowToast.getTextOfLatestToast());
        // The first part received is checked for the chosen tag and type, and for the summary
        // followed by a blank line.
        JsonObject first = decrypt(hosts.fixture.cloud.feedback.get(0));
        assertEquals("SETTINGS", first.get("tag").getAsString());
        assertEquals("BUG", first.get("type").getAsString());
        assertTrue(first.get("message").getAsString().startsWith("The LEDs stay on\n\n"));
        // Long reports come in 2000-character parts under one file name.
        for (String part : hosts.fixture.cloud.feedback) {
            JsonObject json = decrypt(part);
            // Comparing the JsonElements checks the file name value itself, and the check also
            // holds for the first part.
            assertEquals(first.get("fileName"), json.get("fileName"));
            assertTrue(json.get("message").getAsString().length() <= 2000);
        }
    }
}
