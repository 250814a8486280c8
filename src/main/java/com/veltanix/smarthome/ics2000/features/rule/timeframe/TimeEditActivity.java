package com.veltanix.smarthome.ics2000.features.rule.timeframe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.ToolBarActivity;

/**
 * Base for the screens that set the start or end time chosen on a time type screen: a clock
 * picker for a fixed time, the offset for sunrise or sunset. All of them edit the shared
 * TimeFrameAndroidRepository. Done opens the next step; a RESULT_OK from there is passed up and
 * closes this screen too.
 */
abstract class TimeEditActivity extends ToolBarActivity {

    protected TimeFrameAndroidRepository workFlow;

    /** The start or the end time of the shared time frame. */
    abstract TimeViewModel getViewModel();

    /** True when the time is a fixed time of day, which is set with a clock picker. */
    abstract boolean isFixed();

    abstract Class<?> getNextActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        workFlow = TimeFrameAndroidRepository.getInstance(savedInstanceState);
        final FragmentManager fm = getSupportFragmentManager();
        // After recreation, reuse the fragment restored by the FragmentManager.
        Fragment fragment = fm.findFragmentById(R.id.content);
        if (fragment == null) {
            fragment = isFixed() ? TimePickerFragment.newInstance() : TimeFragment.newInstance();
            fm.beginTransaction().add(R.id.content, fragment).commit();
        }
        // Set before the fragment's view is created, where it starts observing the model.
        if (fragment instanceof TimePickerFragment) {
            ((TimePickerFragment) fragment).viewModel = getViewModel();
        } else {
            ((TimeFragment) fragment).viewModel = getViewModel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        workFlow.save(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.done) {
            final Intent intent = new Intent(this, getNextActivity());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 3);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
