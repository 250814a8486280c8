/*
 * Hosts a WeekDateFragment2 that shows a WeekDate as one step of a timer wizard, keeping the date
 * and everything gathered so far in the activity's own intent extras. onCreate restores those
 * extras from saved state, supplies a default WeekDate when none was passed, and shows the
 * fragment. onDonePressed forwards the same intent to ActionActivity with request code 3. An OK
 * result from there finishes this step with that data, and onBackPressed returns the date with
 * result code 3.
 */
package com.veltanix.smarthome.ics2000.features.rule.timer_wizard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.fragments.WeekDateFragment2;
import com.veltanix.smarthome.commons.models.time.WeekDate;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.CustomActionBar;

public class WeekDateActivity extends TraceableActivity implements CustomActionBar.ActionBarListener {
    private WeekDate date;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 is the one onDonePressed uses; any other result code only replaces this
        // activity's intent with the returned data.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            } else
                setIntent(data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_fragment_view_with_action_bar);

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.hideDoneButton();
        actionBar.showNextButton();
        actionBar.setViewListener(this);

        Intent incomingIntent = getIntent();

        // Extract extra's from saved state.
        if (savedInstanceState != null) {
            // This is the full extras bundle stored by onSaveInstanceState; merging it back makes
            // the saved date override the one originally passed in.
            final Bundle bundle = savedInstanceState.getBundle(Extras.EXTRA_BUNDLE);
            if (bundle != null) {
                incomingIntent.putExtras(bundle);
            }
        }

        // With no date passed in, the step starts from a new default WeekDate, so the read below
        // always finds one.
        if (!incomingIntent.hasExtra(Extras.EXTRA_WEEK_DATE))
            incomingIntent.putExtra(Extras.EXTRA_WEEK_DATE, new WeekDate());

        date = (WeekDate) getIntent().getSerializableExtra(Extras.EXTRA_WEEK_DATE);

        final WeekDateFragment2 weekFragment = WeekDateFragment2.newInstance(date);

        // Put fragments in container.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.content, weekFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        final Bundle bundle = getIntent().getExtras();

        // Writing the field into the extras lets onCreate pick up the current date after
        // recreation.
        bundle.putSerializable(Extras.EXTRA_WEEK_DATE, date);

        outState.putBundle(Extras.EXTRA_BUNDLE, bundle);
    }

    @Override
    public void onBackPressed() {
        final Intent data = getIntent();

        data.putExtra(Extras.EXTRA_WEEK_DATE, date);

        // Result code 3 differs from RESULT_OK, so this activity's own onActivityResult treats
        // such a return as going back and keeps the data instead of finishing.
        setResult(3, data);

        super.onBackPressed();
    }

    @Override
    public final void onWarningPressed() {

    }

    @Override
    public final void onAddPressed() {

    }

    @Override
    public final void onDonePressed() {
        final Intent intent = getIntent();

        // Reusing the incoming intent carries every extra from earlier wizard steps onward; only
        // the target class changes.
        intent.setClass(this, ActionActivity.class);

        // Add extras.
        intent.putExtra(Extras.EXTRA_WEEK_DATE, date);

        // Matched by the requestCode check in onActivityResult.
        startActivityForResult(intent, 3);
    }

    @Override
    public final void onEditPressed() {

    }
}
