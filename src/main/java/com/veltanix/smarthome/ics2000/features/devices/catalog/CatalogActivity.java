/*
 * Runs the device-picking flow. It first shows a loading fragment and asks Controller for the
 * brand and category catalogs of the home id passed in the intent. When they arrive, it builds one
 * CatalogFragment for each and shows them behind two tabs. Pressing a category pushes a fragment
 * for its items and saves the previous action-bar title on windowTitles so that back restores it.
 * Pressing an item either returns its device as RESULT_OK, redirects to a main tab, or starts a
 * Zigbee activity whose OK result is forwarded upward.
 */
package com.veltanix.smarthome.ics2000.features.devices.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.fragments.FragmentUtils;
import com.veltanix.smarthome.commons.fragments.LoadingFragment;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.ics2000.features.MainTabbedActivity;
import com.veltanix.smarthome.ics2000.features.devices.groups.ZigbeeGroupActivity;
import com.veltanix.smarthome.views.CustomActionBar;

import java.util.Stack;

public class CatalogActivity extends TraceableActivity implements
        TabLayout.OnTabSelectedListener, CatalogFragment.Callback,
        GetCatalogsTask.Callback, ItemAdapter.Callback, CustomActionBar.ActionBarListener {
    /**
     * Tab 0 shows brands and any other index shows categories. The value is saved under
     * "SELECTED_TAB" and restored in onCreate so the same tab is reselected once the catalogs
     * load.
     */
    private int selectedTabIndex;
    private CatalogFragment brands;
    private CatalogFragment categories;

    /**
     * Holds one title for each category screen pushed in onCategoryPressed and is popped on back.
     * selectTab clears it together with the fragment back stack, which keeps the two in step.
     */
    private Stack<CharSequence> windowTitles = new Stack<>();
    private CustomActionBar actionBar;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_selection_view);

        actionBar = findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.setViewListener(this);

        selectedTabIndex = savedInstanceState != null ? savedInstanceState.getInt("SELECTED_TAB", 0) : 0;

        // commitNow applies the loading fragment immediately instead of queueing it, so it is in
        // place before the catalog request is issued.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, LoadingFragment.newInstance())
                .commitNow();

        // Falls back to -1L when the extra is missing, and passes that value on as is.
        long homeId = getIntent().getLongExtra(Extras.EXTRA_HOME_ID, -1L);
        Controller.getInstance().getCatalogs(homeId, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("SELECTED_TAB", selectedTabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // super pops the fragment back stack or finishes the activity. The title is restored only
        // when a pushed title exists.
        super.onBackPressed();

        if (!windowTitles.isEmpty()) {
            actionBar.setTitle(windowTitles.pop());
        }
    }

    @Override
    public final void onCatalogsAvailable(final Category brands, final Category categories) {
        this.brands = CatalogFragment.newInstance(brands.items);
        this.categories = CatalogFragment.newInstance(categories.items);

        // Tabs and fragment transactions are set up only while the activity is alive and its state
        // is not yet saved, because committing after onSaveInstanceState throws in the support
        // FragmentManager.
        if (!isFinishing() && !getSupportFragmentManager().isStateSaved()) {
            final TabLayout tabLayout = findViewById(R.id.tabs);
            tabLayout.addTab(tabLayout.newTab().setText("Brands"));
            tabLayout.addTab(tabLayout.newTab().setText("Categories"));
            tabLayout.addOnTabSelectedListener(this);
            // The tabs are only shown to super developers
            tabLayout.setVisibility(Debugging.isSuperDeveloper() ? View.VISIBLE : View.GONE);
            tabLayout.getTabAt(selectedTabIndex).select();
            // Loads the fragment explicitly. For index 0, select() hits the first tab, which is
            // already selected, so it reaches the empty onTabReselected.
            selectTab(selectedTabIndex);
        }
    }

    @Override
    public final void onCatalogsNotAvailable(int error) {
        // Failure is only logged, and the loading fragment stays on screen.
        Log.e("Unable to get catalogs!");
    }

    /**
     * The action button is hidden in onCreate, so these action-bar callbacks do nothing.
     */
    @Override
    public final void onAddPressed() {
    }

    @Override
    public final void onDonePressed() {
    }

    @Override
    public final void onEditPressed() {
    }

    @Override
    public final void onWarningPressed() {
    }

    @Override
    public final void onCategoryPressed(final Category category) {
        // A Zigbee scan opens its own activity with the area id (-1L if absent). No fragment or
        // title is pushed.
        if (category instanceof ZigbeeScan) {
            Intent intent = new Intent(CatalogActivity.this, ZigbeeActivity.class);
            intent.putExtra(Extras.EXTRA_AREA_ID, getIntent().getLongExtra(Extras.EXTRA_AREA_ID, -1L));
            startActivityForResult(intent, 50);
            return;
        }

        final Fragment fragment;
        if (category instanceof ZigbeeIntro)
            fragment = ZigbeeIntroFragment.newInstance(category.items);
        else
            fragment = CatalogFragment.newInstance(category.items);

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .replace(R.id.content, fragment)
                .addToBackStack(null)
                .commit();

        // Saves the current title before changing it. For example, opening "Bulbs & spots", which
        // has no windowTitle, pushes the current title and shows the select_brand string, and back
        // restores the saved title.
        windowTitles.push(actionBar.getTitle());
        actionBar.setTitle(category.windowTitle == null ? getString(R.string.select_brand) : category.windowTitle);
    }

    @Override
    public final void onItemPressed(final Item item) {
        // Disabled items show a maximum_reached toast and return nothing.
        if (item.disabled) {
            Toast.makeText(CatalogActivity.this, R.string.maximum_reached, Toast.LENGTH_SHORT).show();
            return;
        }

        if (item instanceof RedirectItem) {
            final RedirectItem redirectItem = ((RedirectItem) item);

            Intent intent = new Intent(CatalogActivity.this, MainTabbedActivity.class);
            // With CLEAR_TOP, an existing main screen in the task is brought forward and the
            // activities above it are removed. finish() also closes this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            switch (redirectItem.destination) {
                case RedirectItem.Destination.SECURITY_TAB:
                    intent.putExtra(Extras.EXTRA_TAB_TO_OPEN, "security");
                    break;
                case RedirectItem.Destination.CAMERA_TAB:
                    intent.putExtra(Extras.EXTRA_TAB_TO_OPEN, "camera");
                    break;
            }

            startActivity(intent);
            finish();
            return;
        }

        if (item instanceof ZigbeeGroup) {
            final Intent intent = new Intent(CatalogActivity.this, ZigbeeGroupActivity.class);
            // The home id is taken from the shared smart-home context, not from this activity's
            // intent.
            intent.putExtra(Extras.EXTRA_HOME_ID, ApplicationContext.getInstance().getSmartHomeContext().home.id);
            intent.putExtra(Extras.EXTRA_AREA_ID, getIntent().getLongExtra(Extras.EXTRA_AREA_ID, -1L));
            startActivityForResult(intent, 50);
            return;
        }

        // A plain item ends the flow and hands its device back to the caller under EXTRA_DEVICE.
        final Intent intent = new Intent();
        intent.putExtra(Extras.EXTRA_DEVICE, item.device);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onTabSelected(final TabLayout.Tab tab) {
        selectedTabIndex = tab.getPosition();
        selectTab(selectedTabIndex);
    }

    @Override
    public final void onTabUnselected(final TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(final TabLayout.Tab tab) {
    }

    /**
     * Pops every back-stack entry synchronously while the animation flag is set, so the pops run
     * without transitions before the flag is reset.
     */
    private void clearBackStack() {
        FragmentUtils.disableFragmentAnimations = true;
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentUtils.disableFragmentAnimations = false;
    }

    /**
     * Both branches reset titles and the back stack in the same way and differ only in which
     * stored fragment and tag replace the content.
     */
    private void selectTab(int index) {
        if (index == 0) {
            windowTitles.clear();
            actionBar.setTitle(getTitle());
            clearBackStack();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, brands, "BRANDS_FRAGMENT")
                    .commit();
        } else {
            windowTitles.clear();
            actionBar.setTitle(getTitle());
            clearBackStack();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, categories, "CATEGORIES_FRAGMENT")
                    .commit();
        }
    }
}
