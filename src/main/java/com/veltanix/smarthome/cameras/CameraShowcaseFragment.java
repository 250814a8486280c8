/*
 * Builds a promotional screen for one camera product and wires its links. onCreateView inflates
 * the layout, fills the installation text with a tappable manual link, sets the title, intro and
 * feature texts, and makes both buttons open a web shop redirect URI. A ViewPager with dot tabs
 * shows one page per GalleryItem constant, in declaration order, built by the inner adapter.
 * Tapping the video page plays a YouTube video; tapping an image page opens GalleryActivity with
 * the four images and the index of the tapped one.
 */
package com.veltanix.smarthome.cameras;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.veltanix.smarthome.commons.activities.GalleryActivity;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.utils.ActivityCompat;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.Resources;
import com.veltanix.smarthome.commons.utils.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class CameraShowcaseFragment extends DebuggableFragment {

    public static CameraShowcaseFragment newInstance() {
        return new CameraShowcaseFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_showcase_view, container, false);
        // The manual URL is the redirect URI for the MANUALS category and this camera item, turned
        // into text so it can be the target of the hyperlink below.
        String manualUrl = HttpFactory.getRedirectUri(HttpFactory.Category.MANUALS, HttpFactory.Item.IPCAM2000).toString();

        Spannable spannable = Strings.format(R.string.camera_press_plus_to_install_android,
                new Strings.Hyperlink[]{new Strings.Hyperlink(Resources.getStringLowerCase(R.string.online_manual), manualUrl)});
        TextView installationText = (TextView) view.findViewById(R.id.installation_text);
        installationText.setText(spannable);
        installationText.setLinksClickable(true);
        // Without LinkMovementMethod the link span is drawn, but taps on it are not delivered to
        // it.
        installationText.setMovementMethod(LinkMovementMethod.getInstance());

        final ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new CustomPagerAdapter());
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabDots);
        // Passing false turns off auto-refresh, so the dots are built once from the adapter's
        // count: five pages give five dots.
        tabLayout.setupWithViewPager(pager, false);

        TextView titleView = (TextView) view.findViewById(android.support.v4.R.id.title);
        titleView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Bold.ttf"));
        titleView.setText(String.format(Locale.US, "%s %s", getString(R.string.ipcam_2000), getString(R.string.wifi_ip_camera)));

        // The YouTube service availability result is only logged; nothing here branches on it.
        Log.d(YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getContext()).toString());

        ((TextView) view.findViewById(R.id.intro)).setText(R.string.camera_protect_from_anywhere);
        ((TextView) view.findViewById(R.id.features)).setText(R.string.camera_promotion_features_list);

        Button informationButton = (Button) view.findViewById(R.id.information);
        informationButton.setText(getString(R.string.more_information).toUpperCase());
        informationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Uri uri = HttpFactory.getRedirectUri(HttpFactory.Category.WEBSHOPS, HttpFactory.Item.IPCAM2000);
                // ACTION_VIEW lets the system choose an app for the URI; if none can handle it,
                // startActivity throws ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
        Button buyButton = (Button) view.findViewById(R.id.buy);
        buyButton.setText(getString(R.string.buy_now).toUpperCase());
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Uri uri = HttpFactory.getRedirectUri(HttpFactory.Category.WEBSHOPS, HttpFactory.Item.IPCAM2000);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });

        return view;
    }

    /**
     * Pages are plain FrameLayouts made on demand, and the view itself is returned as the page
     * key, which is why isViewFromObject is an identity check and destroyItem can cast the key
     * back to a View.
     */
    public final class CustomPagerAdapter extends PagerAdapter {

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Position indexes GalleryItem.values() directly; it stays in range because getCount
            // returns that same array length.
            final GalleryItem item = GalleryItem.values()[position];
            FrameLayout layout = new FrameLayout(getContext());
            // One WRAP_CONTENT, centered params object serves every child, so a constant's
            // drawables are stacked on top of each other; for VIDEO the play icon is added after
            // the promotion image and so draws over it.
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            for (int drawable : item.drawables) {
                AppCompatImageView view = new AppCompatImageView(getContext());
                view.setImageResource(drawable);
                layout.addView(view, params);
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    switch (item) {
                        case VIDEO: {
                            ActivityCompat.watchYoutubeVideo(getContext(), R.string.id_video_ipcam_2000_info);
                            break;
                        }
                        default: {
                            // The image list leaves out VIDEO, so the gallery index is one less
                            // than the pager position: IMAGE_3 sits at page 3 and opens the
                            // gallery at index 2.
                            List<GalleryItem> images = GalleryItem.getImages();
                            Intent intent = new Intent(getContext(), GalleryActivity.class);
                            intent.putExtra(Extras.EXTRA_INDEX, images.indexOf(item));
                            // The gallery gets only the first drawable of each image item, in
                            // getImages order.
                            intent.putExtra(Extras.EXTRA_RESOURCES, GalleryItem.imagesOf(images));
                            startActivity(intent);
                            break;
                        }
                    }
                }
            });
            container.addView(layout);
            return layout;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public final int getCount() {
            return GalleryItem.values().length;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Declaration order is page order; VIDEO reuses the first promotion image with a play icon
     * layered over it.
     */
    public enum GalleryItem {

        VIDEO(R.drawable.promotion_image_camera_1, R.drawable.video_play),
        IMAGE_1(R.drawable.promotion_image_camera_1),
        IMAGE_2(R.drawable.promotion_image_camera_2),
        IMAGE_3(R.drawable.promotion_image_camera_3),
        IMAGE_4(R.drawable.promotion_image_camera_4);

        int[] drawables;

        GalleryItem(int... drawables) {
            this.drawables = drawables;
        }

        /**
         * Returns the four image constants, without VIDEO, as a fixed-size list; its order decides
         * both the gallery order and the indexes the adapter computes.
         */
        public static List<GalleryItem> getImages() {
            return Arrays.asList(IMAGE_1, IMAGE_2, IMAGE_3, IMAGE_4);
        }

        public static int[] imagesOf(List<GalleryItem> galleryItems) {
            int[] drawables = new int[galleryItems.size()];
            for (int i = 0; i < galleryItems.size(); i++) {
                // Each item must have at least one drawable, or indexing [0] throws
                // ArrayIndexOutOfBoundsException; every current constant has one or two.
                drawables[i] = galleryItems.get(i).drawables[0];
            }
            return drawables;
        }
    }
}
