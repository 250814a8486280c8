// Stand-in for the YouTube player API's YouTubePlayerSupportFragment: a support Fragment that provides a
// player; initialize reports success to the listener once the fragment is started, with a player that
// keeps the cued video id (and keeps it across a saved state). Only the members this app calls; nothing
// is rendered (the fragment's view is an empty frame).
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private static final String STATE_VIDEO_ID = "youtube_player_video_id";

    private final Player player = new Player();
    /** Waiting to be told, until the fragment is started. */
    private YouTubePlayer.OnInitializedListener pendingListener;
    private boolean restored;
    private boolean started;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        pendingListener = listener;
        if (started) {
            reportInitialized();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            player.videoId = savedInstanceState.getString(STATE_VIDEO_ID);
            restored = player.videoId != null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        if (pendingListener != null) {
            reportInitialized();
        }
    }

    @Override
    public void onStop() {
        started = false;
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_VIDEO_ID, player.videoId);
    }

    private void reportInitialized() {
        YouTubePlayer.OnInitializedListener listener = pendingListener;
        pendingListener = null;
        listener.onInitializationSuccess(player, restored);
    }

    private static final class Player implements YouTubePlayer {

        /** The cued video, null before any. */
        String videoId;

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
        }
    }
}
