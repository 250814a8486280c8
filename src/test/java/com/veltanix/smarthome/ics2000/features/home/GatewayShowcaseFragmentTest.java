/*
 * Adds a new account with no gateway, signs it in, opens the homes screen and checks that the
 * showcase fragment is the one shown. It then works the fragment's outlets one after another: the
 * installation text's first link, the buy button, the pager's first page and the pager's second
 * page. Each click's started intent is taken from the activity's shadow right after the click, so
 * clicks and reads must stay paired in this order. The gallery check builds its expected image
 * resources through the fragment's own GalleryItem helpers, so it follows any change to that image
 * list.
 */
package com.veltanix.smarthome.ics2000.features.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.activities.GalleryActivity;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.utils.Extras;

import hosts.Fixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The product showcase on the home tab of an account without a gateway. */
@RunWith(RobolectricTestRunner.class)
public class GatewayShowcaseFragmentTest {

    @Rule
    public Hosts hosts = Hosts.seeded();

    @Test
    public void showcaseOpensTheManualTheShopTheVideoAndTheGallery() throws Exception {
        // The account is stored with the fixture's hash of the password and then signed in with
        // Account.hash of the same password. The login must answer 200 before the activity is
        // built, or the screen would open without an account.
        hosts.fixture.cloud.addAccount("new@example.com", "New", Fixture.hash(Fixture.PASSWORD));
        assertEquals(200, Hosts.runLogin("new@example.com", Account.hash(Fixture.PASSWORD)));
        HomesActivity homes = Robolectric.buildActivity(HomesActivity.class).setup().get();
        // The fragment is found by its tag string, so renaming that tag in the activity breaks
        // this check.
        assertTrue(homes.getSupportFragmentManager().findFragmentByTag("GATEWAY_SHOWCASE_FRAGMENT") instanceof GatewayShowcaseFragment);

        TextView installation = (TextView) homes.findViewById(R.id.installation_text);
        URLSpan[] links = ((Spanned) installation.getText()).getSpans(0, installation.length(), URLSpan.class);
        // The found URL is passed as the failure message so a failure shows the link. startsWith
        // lets anything follow the path, such as a query.
        assertTrue(links[0].getURL(), links[0].getURL().startsWith("http://127.0.0.1:18080/manuals/ics2000"));

        homes.findViewById(R.id.buy).performClick();
        Intent shop = shadowOf(homes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertTrue(shop.getDataString().startsWith("http://127.0.0.1:18080/webshops/ics2000"));

        // The first page plays the video, the next open the pictures.
        ViewPager pager = (ViewPager) homes.findViewById(R.id.pager);
        // Child 0 of the pager is the video page. Its click starts a view intent whose data must
        // contain the video id string resource.
        pager.getChildAt(0).performClick();
        Intent video = shadowOf(homes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().contains(homes.getString(R.string.id_video_ics_2000_info)));

        pager.getChildAt(1).performClick();
        Intent gallery = shadowOf(homes).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Clicking pager child 1 opens the gallery at index 0, so in this case the picture index
        // is the pager position minus one.
        assertEquals(0, gallery.getIntExtra(Extras.EXTRA_INDEX, -1));
        assertArrayEquals(GatewayShowcaseFragment.GalleryItem.imagesOf(GatewayShowcaseFragment.GalleryItem.getImages()),
                gallery.getIntArrayExtra(Extras.EXTRA_RESOURCES));
    }
}
