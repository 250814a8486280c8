// Stand-in for the YouTube player API's YouTubeApiServiceUtil: tells whether the player service can be
// used; only the member this app calls.
package com.google.android.youtube.player;

import android.content.Context;

public final class YouTubeApiServiceUtil {

    private YouTubeApiServiceUtil() {
    }

    /** The players are provided in-process by the stand-in fragment, so the service is always there. */
    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return YouTubeInitializationResult.SUCCESS;
    }
}
