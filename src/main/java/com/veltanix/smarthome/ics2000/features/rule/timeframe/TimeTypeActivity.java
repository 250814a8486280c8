/*
 * Base screen for choosing the type of a start or end time. It sets up the toolbar, attaches to
 * the shared TimeFrameAndroidRepository and saves it with the instance state. It closes itself and
 * passes along any successful result from the editor it opened. updateTimeType builds a new Time
 * of the chosen type, gives it the old time's values and posts the model.
 */
package com.veltanix.smarthome.ics2000.features.rule.timeframe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.ThemedActivity;
import com.veltanix.smarthome.commons.fragments.TimeTypeFragment;
import com.veltanix.smarthome.commons.models.time.FixedTime;
import com.veltanix.smarthome.commons.models.time.Time;

import java.util.Calendar;

abstract class TimeTypeActivity extends ThemedActivity implements TimeTypeFragment.FragmentListener {

    protected TimeFrameAndroidRepository workFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_type);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getDelegate().getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.icon_back_unselected);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getTitle());
        // Rebuilds the shared repository from the Bundle only if the process lost it.
        workFlow = TimeFrameAndroidRepository.getInstance(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle instance) {
        super.onSaveInstanceState(instance);
        workFlow.save(instance);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves this screen open for another choice; a successful one closes
        // it with the editor's data.
        if(resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    public void updateTimeType(TimeViewModel timeViewModel, final int type) {
        Time newTime = Time.newTime(type);
        Time oldTime = timeViewModel.time;
        if(oldTime != null) {
            newTime.consume(oldTime);
            // A switch into a fixed time starts from the current clock time, e.g. 14:05 gives
            // 50700 s; a switch from fixed to fixed keeps whatever consume set.
            if(newTime instanceof FixedTime && !(oldTime instanceof FixedTime)) {
                Calendar calendar = Calendar.getInstance();
                newTime.timeInSeconds = calendar.get(Calendar.HOUR_OF_DAY) * 3600 +
                        calendar.get(Calendar.MINUTE) * 60;
            }
        }
        // With a null old time, the new time keeps the values newTime gave it; posting tells the
        // model's observers.
        timeViewModel.time = newTime;
        timeViewModel.post(timeViewModel);
    }

}
