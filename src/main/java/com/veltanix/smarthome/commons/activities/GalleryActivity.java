/*
 * Shows a full-screen swipeable gallery of drawable resources passed in the launching intent,
 * starting at a requested page. onCreate reads the resource ids and the start index, builds a
 * GalleryPagerAdapter over the ids and links a tab strip to the pager. The floating button leaves
 * the screen through normal back handling. The adapter creates one centered ImageView per page and
 * removes it when the pager discards that page.
 */
package com.veltanix.smarthome.commons.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;

public class GalleryActivity extends TraceableActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts from the decor view's current flags and toggles each one with XOR, so the result
        // depends on which flags were already set.
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        // Each flag is applied only from the API level that introduced it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            flags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);

        setContentView(R.layout.gallery_view);

        Intent intent = getIntent();
        int index = intent.getIntExtra(Extras.EXTRA_INDEX, 0);
        int[] drawables = intent.getIntArrayExtra(Extras.EXTRA_RESOURCES);

        // Without resource ids there is nothing to page through, so the activity logs a warning
        // and closes. The return keeps the pager setup below from running.
        if (drawables == null || drawables.length == 0) {
            Log.w("Missing required data");
            finish();
            return;
        }

        GalleryPagerAdapter adapter = new GalleryPagerAdapter();
        // The ids are given to the adapter before setAdapter, because getCount reads the array
        // directly.
        adapter.drawables = drawables;

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // An out-of-range start index falls back to the first page: with three images, an index of
        // 5 or -1 opens page 0.
        pager.setCurrentItem((index < 0 || index >= drawables.length) ? 0 : index);

        ((TabLayout) findViewById(R.id.tabDots)).setupWithViewPager(pager, false);
        ((FloatingActionButton) findViewById(R.id.floating_button)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The floating button triggers the normal back behaviour.
        onBackPressed();
    }

    @Override
    public final ThemeType getThemeType() {
        return ThemeType.FULLSCREEN;
    }

    /**
     * Pager adapter whose drawables must be set before it is attached, since getCount reads their
     * length without a null check.
     */
    public final class GalleryPagerAdapter extends PagerAdapter {

        int[] drawables;

        @Override
        public final boolean isViewFromObject(View view, Object o) {
            // The page key returned by instantiateItem is the FrameLayout itself, so a view
            // matches only its own key.
            return view == o;
        }

        @Override
        public final int getCount() {
            return drawables.length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            FrameLayout frameLayout = new FrameLayout(GalleryActivity.this);

            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            frameParams.gravity = Gravity.CENTER;

            int drawable = 0;
            // A position past the end leaves the resource id at 0 instead of reading outside the
            // array.
            if (drawables != null && drawables.length - 1 >= position) {
                drawable = drawables[position];
            }

            ImageView imageView = new ImageView(GalleryActivity.this);
            imageView.setImageResource(drawable);
            frameLayout.addView(imageView, frameParams);
            // The adapter adds the page to the container itself. The returned layout is the key
            // that the pager later passes to destroyItem.
            container.addView(frameLayout);

            return frameLayout;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same FrameLayout that instantiateItem added, releasing pages the pager
            // no longer keeps.
            container.removeView((View) object);
        }
    }
}
