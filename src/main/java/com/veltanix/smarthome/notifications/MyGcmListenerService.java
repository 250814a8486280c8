/*
 * Turns each incoming push message into a system notification. onMessageReceived reads "title" and
 * "body" from the bundle and passes each through resolveString, which swaps a value that names a
 * string resource for that resource's text. It then picks an icon and accent colour by API level
 * and package name, and posts the notification.
 */
package com.veltanix.smarthome.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.calex.smarthome.R;
import com.google.android.gms.gcm.GcmListenerService;
import com.veltanix.smarthome.commons.utils.Log;

public class MyGcmListenerService extends GcmListenerService {

    @Override
    public final void onMessageReceived(String from, Bundle bundle) {

        String title = bundle.getString("title");
        String text = bundle.getString("body");

        title = resolveString(title);
        text = resolveString(text);

        String pkgName = getApplicationContext().getPackageName();

        int smallIcon = 0;
        int color = Color.BLACK;

        // The push icon and accent colour are used only on API 21 and up, and the colour only for
        // package names containing "com.veltanix.smarthome". Older versions show the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIcon = R.drawable.push_icon;
            if (pkgName.contains("com.veltanix.smarthome")) {
                color = 0xffba2616;
            }
        } else {
            smallIcon = R.drawable.ic_launcher;
        }

        long when  = System.currentTimeMillis();
        final Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default")
				.setSmallIcon(smallIcon)
				.setColor(color)
				.setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text))
                .setAutoCancel(false)
				.setWhen(when)
				.setSound(defaultSound);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The millisecond timestamp, cast to int, serves as the notification id. Messages that
        // arrive in different milliseconds therefore usually get different ids, and each adds a
        // notification instead of replacing the last.
        notificationManager.notify((int) when, notificationBuilder.build());

        // Logs the raw bundle values, not the resolved text.
        Log.i("GCM", "Received " + bundle.getString("title") + ",  " + bundle.getString("body"));
    }

    private String resolveString(String string) {
        // Null input skips the lookup, and getIdentifier returns 0 when no string resource has
        // this name. Both cases return the input unchanged, so plain text such as "Door open"
        // passes through as is.
        int resId = string == null ? 0 : getResources().getIdentifier(string, "string", getPackageName());
        if(resId > 0) {
            try {
                string = getString(resId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return string;
    }
}
