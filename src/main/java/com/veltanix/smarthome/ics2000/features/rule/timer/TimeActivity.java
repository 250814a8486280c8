/*
 * First step of building a timer condition: the user edits the timer's time, then the timer is
 * passed to WeekDateActivity, and that screen's result is relayed back to this activity's caller.
 * The Timer comes from saved state, else from the launching intent's "timer" extra, else it is
 * created new, and it is saved again under the same key. TimeFragment2 shows the timer's time, and
 * a picked time is written into it when that time is a FixedTime.
 */
package com.veltanix.smarthome.ics2000.features.rule.timer;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TimePicker;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.fragments.TimeFragment2;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.models.time.FixedTime;
import com.veltanix.smarthome.views.CustomActionBar;

public class TimeActivity extends TraceableActivity
        implements CustomActionBar.ActionBarListener, TimePickerDialog.OnTimeSetListener {

    private Timer timer;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one onDonePressed uses. On RESULT_OK the week-date result is
        // forwarded unchanged and this screen closes; a cancel leaves the user here to change the
        // time.
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_fragment_view_with_action_bar);

        final CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.hideDoneButton();
        actionBar.showNextButton();
        actionBar.setViewListener(this);

        if (savedInstanceState == null) {
          savedInstanceState = getIntent().getExtras();

        }

        timer =
                savedInstanceState == null ? new Timer() : (Timer) savedInstanceState
                        .getSerializable("timer");
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();


        TimeFragment2 fragment = TimeFragment2.newInstance(timer.time);
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("timer", timer);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (timer.time instanceof FixedTime) {
            final FixedTime fixedTime = (FixedTime) timer.time;
            // Stores the time of day as seconds since midnight; for example, 7:30 gives 7 * 3600 +
            // 30 * 60 = 27000. A time that is not a FixedTime is left unchanged.
            fixedTime.timeInSeconds = hourOfDay * 3600 + minute * 60;
            fixedTime.post(fixedTime);
        }
    }

    @Override
    public final void onAddPressed() {
        // Not used.
    }

    @Override
    public final void onEditPressed() {
        // Not used.
    }

    @Override
    public final void onWarningPressed() {
        // Not used.
    }

    @Override
    public final void onDonePressed() {
        // Hands the current timer to the next screen and waits for its result under request code
        // 2.
        final Intent intent = new Intent(this, WeekDateActivity.class);
        intent.putExtra("timer", timer);
        startActivityForResult(intent, 2);
    }
}
