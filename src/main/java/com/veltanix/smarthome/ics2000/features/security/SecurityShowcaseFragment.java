/*
 * Builds a promotional screen for the alarm system with an install hint, a swipeable gallery with
 * dot tabs, a title, feature text and two buttons. The install hint has two inline links, one to
 * the online manual and one to an installation video. Gallery pages come from GalleryItem in
 * declaration order through CustomPagerAdapter. Tapping the video page starts the video, and
 * tapping an image opens GalleryActivity on the list of still images. Both buttons open the same
 * webshop redirect address in an outside viewer.
 */
package com.veltanix.smarthome.ics2000.features.security;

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

public final class SecurityShowcaseFragment extends DebuggableFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment returns the view and the framework
		// attaches it.
		View view = inflater.inflate(R.layout.product_showcase_view, container, false);
		
		String manualUrl = HttpFactory.getRedirectUri(HttpFactory.Category.MANUALS, HttpFactory.Item.ALSET2000).toString();
		String videoUrl = getString(R.string.url_video_installation_video_alset_2000_android);
		
		// Formats the install sentence with two hyperlink spans whose labels are lower-cased
		// resource strings; the result is a Spannable so the link spans carry over into the
		// TextView.
		Spannable spannable = Strings.format(R.string.security_install_android,
				new Strings.Hyperlink(Resources.getStringLowerCase(R.string.online_manual), manualUrl),
				new Strings.Hyperlink(Resources.getStringLowerCase(R.string.installation_video), videoUrl));
				
		TextView installationText = (TextView) view.findViewById(R.id.installation_text);
		installationText.setText(spannable);
		installationText.setLinksClickable(true);
		// LinkMovementMethod is what makes the URL spans react to taps; without it the links are
		// drawn but do nothing.
		installationText.setMovementMethod(LinkMovementMethod.getInstance());
		
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
		viewPager.setAdapter(new CustomPagerAdapter());
		
		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabDots);
		// Ties the dot tabs to the pager; the false argument turns off automatic refresh, which
		// the adapter does not need because its page count is fixed at the number of GalleryItem
		// constants.
		tabLayout.setupWithViewPager(viewPager, false);
						
		// The title view is looked up with an id from the support library's resources, not the
		// app's own, so the layout has to use that id.
		TextView title = (TextView) view.findViewById(android.support.v4.R.id.title);
		title.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Bold.ttf"));
		title.setText(R.string.alset_2000_security_system);
		
		TextView intro = (TextView) view.findViewById(R.id.intro);
		intro.setText(R.string.security_promotion_subtitle);
		
		TextView features = (TextView) view.findViewById(R.id.features);
		features.setText(R.string.security_feature_list);
		
		Button information = (Button) view.findViewById(R.id.information);
		information.setText(getString(R.string.more_information).toUpperCase());
		
		// Same target as the buy button: both build the webshop redirect for this product and hand
		// it to an ACTION_VIEW intent.
		information.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri uri = HttpFactory.getRedirectUri(HttpFactory.Category.WEBSHOPS, HttpFactory.Item.ALSET2000);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
		
		Button buy = (Button) view.findViewById(R.id.buy);
		buy.setText(getString(R.string.buy_now).toUpperCase());
		
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri uri = HttpFactory.getRedirectUri(HttpFactory.Category.WEBSHOPS, HttpFactory.Item.ALSET2000);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
		
		return view;
	}
	
	/**
	 * Gallery pages in pager order; each constant lists the drawables stacked on its page, so
	 * VIDEO shows the first promo image with the play icon layered on top.
	 */
	public enum GalleryItem {
		VIDEO(R.drawable.promotion_image_alset_2000_1, R.drawable.video_play),
		IMAGE_1(R.drawable.promotion_image_alset_2000_1),
		IMAGE_2(R.drawable.promotion_image_alset_2000_2);
		
		int[] drawables;
		
		GalleryItem(int... drawables) {
			this.drawables = drawables;
		}
		
		/**
		 * Only the still images, in the order GalleryActivity pages through them; VIDEO is left
		 * out, so its position in the pager does not count here.
		 */
		public static List<GalleryItem> getImages() {
			return Arrays.asList(IMAGE_1, IMAGE_2);
		}
		
		/**
		 * Takes the first drawable of each item, so [IMAGE_1, IMAGE_2] yields the two promo image
		 * resources in that order and VIDEO's play icon would never be included.
		 */
		public static int[] imagesOf(List<GalleryItem> items) {
			int[] images = new int[items.size()];
			for (int i = 0; i < items.size(); i++) {
				images[i] = items.get(i).drawables[0];
			}
			
			return images;
		}
	}
	
	/**
	 * One page per GalleryItem; pager positions map directly onto the enum's ordinals, so
	 * reordering the constants reorders the pages.
	 */
	public final class CustomPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup collection, int position) {			
			final GalleryItem item = GalleryItem.values()[position];
			FrameLayout page = new FrameLayout(getContext());
						
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			
			// All drawables share the same centered params, so later ones are drawn over earlier
			// ones in the same spot.
			for (int drawable : item.drawables) {
				ImageView image = new ImageView(getContext());
				image.setImageResource(drawable);
				page.addView(image, params);
			}
			
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (item) {
					case VIDEO:						
						ActivityCompat.watchYoutubeVideo(getContext(), R.string.id_video_alset_2000_info);
						break;
						
					// Opens the still gallery at this item's index in getImages; for example
					// IMAGE_2 gives index 1, with both image resources passed along.
					default:
						List<GalleryItem> images = GalleryItem.getImages();
						Intent intent = new Intent(getContext(), GalleryActivity.class);
						intent.putExtra(Extras.EXTRA_INDEX, images.indexOf(item));
						intent.putExtra(Extras.EXTRA_RESOURCES, GalleryItem.imagesOf(images));
						startActivity(intent);
						break;
					}
				}
			});
							
			// The page itself is returned as the key object, which is why isViewFromObject
			// compares by identity and destroyItem casts the key back to a View.
			collection.addView(page);
			return page;
		}
	
		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		}
	
		@Override
		public int getCount() {
			return GalleryItem.values().length;
		}
	
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	public static SecurityShowcaseFragment newInstance() {
		return new SecurityShowcaseFragment();
	}
}
