/*
 * Builds a product page for the control station: installation text with two links, a swipeable
 * gallery with dot indicators, a bold title, intro and feature texts, and two buttons. The gallery
 * is driven by the GalleryItem enum. GalleryPagerAdapter makes one page per constant in
 * declaration order, and tapping a page either plays a video or opens GalleryActivity on the
 * matching still image. Both buttons open the same webshop redirect URI through an ACTION_VIEW
 * intent.
 */
package com.veltanix.smarthome.ics2000.features.home;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.GalleryActivity;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.utils.ActivityCompat;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Resources;
import com.veltanix.smarthome.commons.utils.Strings;

import java.util.Arrays;
import java.util.List;

/**
 * This fragment showcases the ICS-2000 Control Station (Gateway)
 */
public final class GatewayShowcaseFragment extends DebuggableFragment {

    public GatewayShowcaseFragment() {
    }

    public static GatewayShowcaseFragment newInstance() {
        return new GatewayShowcaseFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        // Fragment root view
        View view = inflater.inflate(R.layout.product_showcase_view, container, false);

        // Installation instructions:
        String manual = HttpFactory.getRedirectUri(HttpFactory.Category.MANUALS,
                HttpFactory.Item.ICS2000).toString();
        // Unlike the manual link, the video link is read straight from a string resource rather
        // than built through HttpFactory.
        String video = getString(R.string.url_installation_video_ics_2000_android);

        // The format string takes two hyperlink arguments, the manual first and then the video,
        // each with a lowercased label.
        Spannable install = Strings.format(R.string.rooms_add_control_station_android,
                new Strings.Hyperlink(Resources.getStringLowerCase(R.string.online_manual), manual),
                new Strings.Hyperlink(Resources.getStringLowerCase(R.string.installation_video), video));
        TextView tv = (TextView) view.findViewById(R.id.installation_text);
        tv.setText(install);
        tv.setLinksClickable(true);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // Product picture gallery
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new GalleryPagerAdapter());
        TabLayout dots = (TabLayout) view.findViewById(R.id.tabDots);
        // Passing false for autoRefresh means the dots are built once from the adapter's count and
        // are not rebuilt if the adapter changes later.
        dots.setupWithViewPager(pager, false);

        // Product title
        tv = (TextView) view.findViewById(android.support.v4.R.id.title);
        // The typeface is loaded from the app's assets on every call to onCreateView.
        tv.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                "fonts/OpenSans-Bold.ttf"));
        tv.setText(R.string.ics_2000_control_station);

        // Rest of the product items
        ((TextView) view.findViewById(R.id.intro)).setText(R.string.rooms_control_station_promotion_subtitle);
        ((TextView) view.findViewById(R.id.features)).setText(R.string.rooms_control_station_features_list);

        Button btn = (Button) view.findViewById(R.id.information);

        String label = getString(R.string.more_information).toUpperCase();
        btn.setText(label);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // This is the same destination as the buy button: both use the WEBSHOPS category
                // with the ICS2000 item.
                Uri url = HttpFactory.getRedirectUri(HttpFactory.Category.WEBSHOPS, HttpFactory.Item.ICS2000);
                startActivity(new Intent(Intent.ACTION_VIEW, url));
            }
        });

        btn = (Button) view.findViewById(R.id.buy);

        label = getString(R.string.buy_now).toUpperCase();
        btn.setText(label);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Uri url = HttpFactory.getRedirectUri(HttpFactory.Category.WEBSHOPS, HttpFactory.Item.ICS2000);
                startActivity(new Intent(Intent.ACTION_VIEW, url));
            }
        });

        return view;
    }

    /**
     * This enumerates all items from the product gallery
     */
    public enum GalleryItem {
        /**
         * VIDEO is the only constant with two drawables: the product image, with a play icon that
         * the pager adapter layers over it.
         */
        VIDEO(R.drawable.promotion_image_ics_2000_1, R.drawable.video_play),
        IMAGE_1(R.drawable.promotion_image_ics_2000_2),
        IMAGE_2(R.drawable.promotion_image_ics_2000_3),
        IMAGE_3(R.drawable.promotion_image_ics_2000_4),
        IMAGE_4(R.drawable.promotion_image_ics_2000_5);

        /**
         * This array holds the drawable resource IDs of each item
         */
        int[] drawables;

        /**
         * Create constructor to initialize drawables array
         */
        GalleryItem(int... drawables) {
            this.drawables = drawables;
        }

        /**
         * Keeps only the first drawable of each item, so a layered item contributes just its base
         * image. For the four entries of getImages the result has length four.
         */
        public static int[] imagesOf(List<GalleryItem> items) {
            int[] images = new int[items.size()];
            for (int i = 0; i < items.size(); i++) {
                GalleryItem item = items.get(i);
                images[i] = item.drawables[0];
            }
            return images;
        }

        /**
         * Leaves out VIDEO, so each index in this list is one lower than the pager position:
         * IMAGE_1 is 0 here but page 1 in the pager.
         */
        public static List<GalleryItem> getImages() {
            return Arrays.asList(IMAGE_1, IMAGE_2, IMAGE_3, IMAGE_4);
        }
    }

    public final class GalleryPagerAdapter extends PagerAdapter {
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The page position indexes values() directly, so pages follow enum declaration order,
            // and getCount must stay equal to values().length.
            final GalleryItem item = GalleryItem.values()[position];

            FrameLayout frame = new FrameLayout(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;

            ImageView view;
            // Each drawable becomes its own centered ImageView in the same frame, and later ones
            // draw on top, which puts the play icon over the VIDEO picture.
            for (int id : item.drawables) {
                view = new ImageView(getContext());
                view.setImageResource(id);
                frame.addView(view, params);
            }

            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    switch (item) {
                        case VIDEO:
                            ActivityCompat.watchYoutubeVideo(getContext(), R.string.id_video_ics_2000_info);
                            break;
                        default:
                            List<GalleryItem> images = GalleryItem.getImages();

                            Intent intent = new Intent(getContext(), GalleryActivity.class);
                            // Tapping the IMAGE_3 page (position 3) sends index 2, which points at
                            // IMAGE_3 in the array of four first-drawable IDs sent with it.
                            intent.putExtra(Extras.EXTRA_INDEX, images.indexOf(item));
                            intent.putExtra(Extras.EXTRA_RESOURCES, GalleryItem.imagesOf(images));
                            startActivity(intent);
                            break;
                    }
                }
            });

            // The frame itself is this page's key object; isViewFromObject compares by identity,
            // and destroyItem removes the frame by casting it back to View.
            container.addView(frame);
            return frame;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public final int getCount() {
            // Five pages, one per GalleryItem.
            return GalleryItem.values().length;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
