// Stand-in for the YouTube player API's YouTubePlayer: a player that a video is cued in, with the
// listener told when a player is ready and the provider that makes one; only the members this app uses.
// Nothing is rendered.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Loads the video's details without starting playback. */
    void cueVideo(String videoId);

    interface OnInitializedListener {

        /** wasRestored: the player comes back with the state it had saved (its cued video). */
        void onInitializationSuccess(YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(YouTubeInitializationResult result);
    }

    interface Provider {

        /** The listener is told once a player is ready. */
        void initialize(String developerKey, OnInitializedListener listener);
    }
}
