/*
 * Runs the gallery and video activities through Robolectric's full lifecycle and checks their
 * views and fragments. The gallery takes its starting index and drawable ids from intent extras,
 * while the video screen is started with no extras.
 */
package com.veltanix.smarthome.commons.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.calex.smarthome.R;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.veltanix.smarthome.commons.utils.Extras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The full-screen picture gallery and the in-app video screen. */
@RunWith(RobolectricTestRunner.class)
public class GalleryAndVideoTest {

    @Test
    public void galleryShowsThePicturesFromTheGivenOneAndClosesOnItsButton() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra(Extras.EXTRA_INDEX, 2)
                .putExtra(Extras.EXTRA_RESOURCES, new int[]{R.drawable.promotion_image_ics_2000_2,
                        R.drawable.promotion_image_ics_2000_3, R.drawable.promotion_image_ics_2000_4});
        // setup() drives create, start and resume, so the pager and tab views exist before they
        // are queried.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();

        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        // One page per resource id; the start index 2 is the last of the three, and there is one
        // dot tab per page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(3, ((TabLayout) gallery.findViewById(R.id.tabDots)).getTabCount());

        // The floating button's click alone must finish the activity.
        gallery.findViewById(R.id.floating_button).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void videoScreenCuesTheVideoInItsPlayers() {
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();

        int players = 0;
        for (Fragment fragment : video.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof YouTubePlayerSupportFragment) {
                Bundle state = new Bundle();
                // The cued video id is read back from the fragment's saved-state bundle under the
                // youtube_player_video_id key.
                fragment.onSaveInstanceState(state);
                assertEquals("n55NGXGKpBo", state.getString("youtube_player_video_id"));
                players++;
            }
        }
        // Exactly two player fragments are expected, both cued with the same video.
        assertEquals(2, players);
    }
}
