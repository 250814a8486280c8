package com.veltanix.smarthome.commons.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class ActivityCompat {

    /**
     * Opens the YouTube video whose id is the given string resource, in the YouTube app when it
     * is installed, else in the browser.
     */
    public static void watchYoutubeVideo(Context context, int videoIdResId) {
        String videoId = context.getString(videoIdResId);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
    }
}
