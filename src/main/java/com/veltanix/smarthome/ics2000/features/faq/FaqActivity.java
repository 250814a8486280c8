/*
 * Hosts the FAQ screen. It inflates a layout holding a custom action bar and a content container,
 * shows the activity title in the bar with the action button hidden, and places a new FaqFragment
 * in the container. The activity registers itself as the bar's listener, yet all four of its
 * handlers are empty.
 */
package com.veltanix.smarthome.ics2000.features.faq;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.ThemedActivity;
import com.veltanix.smarthome.views.CustomActionBar;

public class FaqActivity extends ThemedActivity implements CustomActionBar.ActionBarListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_view_with_action_bar);

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.setViewListener(this);

        Fragment fragment = FaqFragment.newInstance();

        // Replace swaps out any fragment already in the container, such as one restored after
        // recreation, instead of stacking another on top of it.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    public final void onAddPressed() {

    }

    @Override
    public final void onEditPressed() {

    }

    @Override
    public final void onWarningPressed() {

    }

    @Override
    public final void onDonePressed() {

    }
}
