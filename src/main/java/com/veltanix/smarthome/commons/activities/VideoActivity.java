/*
 * Plays a single YouTube video full screen, with a one-page pager beneath it. The layout's player
 * fragment and the fragment the pager creates are both initialised with the same developer key and
 * with this activity as listener. So each successful player cues the same video, and each failure
 * is logged.
 */
package com.veltanix.smarthome.commons.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.calex.smarthome.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.veltanix.smarthome.commons.utils.DeveloperKey;
import com.veltanix.smarthome.commons.utils.Log;

public class VideoActivity extends TraceableActivity implements YouTubePlayer.OnInitializedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);

        YouTubePlayerSupportFragment fragment = (YouTubePlayerSupportFragment) getSupportFragmentManager()
                .findFragmentById(R.id.youtube_fragment);
        // The layout fragment starts initialising at once; the result arrives later through the
        // listener methods below.
        fragment.initialize(DeveloperKey.DEVELOPER_KEY, this);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new CustomPagerAdapter());

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
        tabLayout.setupWithViewPager(pager, false);
    }

    @Override
    public final void onInitializationSuccess(YouTubePlayer provider, boolean wasRestored) {
        // A restored player keeps its previous video, so the video is cued only on first
        // initialisation. cueVideo loads the video without starting playback.
        if (!wasRestored) {
            provider.cueVideo("n55NGXGKpBo");
        }
    }

    @Override
    public final void onInitializationFailure(YouTubeInitializationResult result) {
        // Failure is only logged; the screen stays open without playback.
        Log.e(result.toString());
    }

    @Override
    public final ThemeType getThemeType() {
        return ThemeType.FULLSCREEN;
    }

    public final class CustomPagerAdapter extends FragmentPagerAdapter {

        public CustomPagerAdapter() {
            // Uses the activity's support fragment manager, so the pager's pages live alongside
            // the layout's player fragment.
            super(getSupportFragmentManager());
        }

        @Override
        public final Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it does not already hold the page's
            // fragment, so a new player is created and initialised then.
            YouTubePlayerSupportFragment fragment = YouTubePlayerSupportFragment.newInstance();
            fragment.initialize(DeveloperKey.DEVELOPER_KEY, VideoActivity.this);
            return fragment;
        }

        @Override
        public final int getCount() {
            // The pager always has exactly one page.
            return 1;
        }
    }
}
