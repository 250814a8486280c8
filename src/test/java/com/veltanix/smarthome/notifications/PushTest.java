/*
 * Covers both directions of push. Logging in through hosts queues RegistrationIntentService;
 * running it with that intent must carry the instance token to the cloud account, the stored
 * mobile device and the session's mobileDevice. The listener tests feed MyGcmListenerService a
 * receive intent and read what the NotificationManager shadow recorded: title resolution, text,
 * channel and flags.
 */
package com.veltanix.smarthome.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calex.smarthome.R;
import com.google.android.gms.iid.InstanceID;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.models.MobileDevice;

import hosts.Fixture;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: the token registered at login reaches the cloud, and a received message is shown. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public Hosts hosts = Hosts.seeded();

    @Test
    public void theTokenRegisteredAtLoginReachesTheCloud() throws Exception {
        hosts.login();
        // Robolectric records started services without running them, so the test takes the queued
        // intent and builds the service from it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);

        // The expected token, asked for with the package name and the GCM scope.
        final String token = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken(
                RuntimeEnvironment.getApplication().getPackageName(), "GCM");
        // The session's own id is changed last.
        Hosts.waitFor(() -> token.equals(ApplicationContext.getInstance().smarthome.mobileDevice.registrationID));
        // Since the session id is set last, once it matches, the cloud and the database already
        // hold the token. The cloud keeps it as the account's pushRegistrationId, taken from the
        // push_regid parameter.
        assertEquals(token, hosts.fixture.cloud.accounts.get(Fixture.EMAIL).pushRegistrationId);
        // The stored device is looked up by the android-id extra the service was started with.
        MobileDevice device = ApplicationContext.getInstance().database.mobileDeviceDao.get(started.getStringExtra("android-id"));
        assertEquals(token, device.registrationID);
    }

    @Test
    public void aReceivedMessageIsShownAsANotification() {
        Context context = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender")
                .putExtra("title", "security")
                .putExtra("body", "Motion in the living room");

        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        // A title naming a string resource is shown as that string.
        assertEquals(context.getString(R.string.security), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Motion in the living room", notification.extras.getString(Notification.EXTRA_TEXT));
        // Posted on a channel named default, which must exist in the manager as well.
        assertEquals("default", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("default"));
        // Not auto-cancel, so tapping the notification leaves it shown.
        assertFalse((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void aMessageWithoutATitleIsShownWithItsText() {
        // No title extra at all; the listener must still post a notification, with the body as its
        // text.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("body", "Motion in the living room");

        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals("Motion in the living room", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
