package com.veltanix.smarthome.ics2000.features.rule.timer_wizard;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TimePicker;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.fragments.TimeFragment2;
import com.veltanix.smarthome.commons.fragments.TimeTypeFragment;
import com.veltanix.smarthome.commons.models.time.FixedTime;
import com.veltanix.smarthome.commons.models.time.Time;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.CustomActionBar;

/**
 * First step of the timer wizard: picks the kind of time (fixed, sunrise or sunset), then the
 * time itself, and passes the accumulated wizard extras with EXTRA_TIME on to WeekDateActivity.
 */
public class PrimaryTimeTypeActivity extends TraceableActivity
        implements CustomActionBar.ActionBarListener, TimeTypeFragment.FragmentListener, TimePickerDialog.OnTimeSetListener {

    private CustomActionBar actionBar;

    /** Null until a kind of time has been picked. */
    private Time time;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 is WeekDateActivity. On OK the result is forwarded and the wizard closes;
        // a step back returns the wizard's intent, so the date chosen there is kept.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            } else if (data != null) {
                setIntent(data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_fragment_view_with_action_bar);

        actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.hideDoneButton();
        actionBar.setViewListener(this);

        final Bundle source = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        time = source == null ? null : (Time) source.getSerializable(Extras.EXTRA_TIME);

        if (time != null) {
            showTime();
        } else if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, new TimeTypeFragment()).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(Extras.EXTRA_TIME, time);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onTimeTypeSelected(Time time) {
        this.time = time;
        showTime();
    }

    /**
     * Rebuilt from the current time on every call, so the fragment always shows this time.
     */
    private void showTime() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, TimeFragment2.newInstance(time)).commit();
        actionBar.showNextButton();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only a fixed time takes a picked clock time.
        if (time instanceof FixedTime) {
            time.timeInSeconds = hourOfDay * 3600 + minute * 60;
            time.post(time);
        }
    }

    @Override
    public final void onDonePressed() {
        if (time == null) {
            return;
        }
        // The own intent is reused so every extra gathered so far travels on to the next step.
        final Intent intent = getIntent();
        intent.setClass(this, WeekDateActivity.class);
        intent.putExtra(Extras.EXTRA_TIME, time);
        startActivityForResult(intent, 3);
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
}
