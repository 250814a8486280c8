/*
 * Edits a delay as hours, minutes and seconds on a duration picker and returns it as a Delay of
 * total seconds. Starting values come from intent extras on first launch or from saved state after
 * recreation. The picker's change listener keeps the three fields current, they are saved in
 * onSaveInstanceState, and onDonePressed converts them into the result.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.actions.Delay;
import com.veltanix.smarthome.commons.views.widgets.TimeDurationPicker;
import com.veltanix.smarthome.views.CustomActionBar;

public class DelayEditActivity extends TraceableActivity
        implements TimeDurationPicker.OnTimeChangedListener, CustomActionBar.ActionBarListener {
    /**
     * These three fields hold the picker's last reported values and are the only source for the
     * result.
     */
    private int seconds;
    private int hourOfDay;
    private int minute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_delay_activity);

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setTitle(getTitle());
        actionBar.setViewListener(this);

        // Missing keys read as 0, as does a missing bundle through getInt, so a launch without
        // extras starts at 0:00:00.
        Bundle state = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;
        this.hourOfDay = getInt(state, "hourOfDay");
        this.minute = getInt(state, "minute");
        this.seconds = getInt(state, "seconds");

        TimeDurationPicker timeDurationPicker = (TimeDurationPicker) findViewById(R.id.time_picker);
        timeDurationPicker.setDividerColor(Color.TRANSPARENT);
        timeDurationPicker.setCurrentHour(hourOfDay);
        timeDurationPicker.setCurrentMinute(minute);
        timeDurationPicker.setCurrentSecond(seconds);
        timeDurationPicker.setOnTimeChangedListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("hourOfDay", this.hourOfDay);
        outState.putInt("minute", this.minute);
        outState.putInt("seconds", this.seconds);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onCreate and sets the fields from the same saved keys onCreate already read.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.hourOfDay = savedInstanceState.getInt("hourOfDay");
        this.minute = savedInstanceState.getInt("minute");
        this.seconds = savedInstanceState.getInt("seconds");
    }

    @Override
    public final void onTimeChanged(int hourOfDay, int minute, int seconds) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.seconds = seconds;
    }

    @Override
    public final void onDonePressed() {
        // Converts to total seconds; for example 1 hour, 2 minutes, 3 seconds gives 3600 + 120 + 3
        // = 3723.
        int duration = (hourOfDay*3600) + (minute*60) + seconds;
        // A new Intent is used, so none of the launch extras are returned, only the delay action.
        Intent data = new Intent();
        data.putExtra("action", new Delay(duration));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public final void onEditPressed() {}

    @Override
    public final void onAddPressed() {}

    @Override
    public final void onWarningPressed() {}

    /**
     * Null-tolerant read: a null bundle gives 0, and a missing key gives Bundle's default of 0.
     */
    private static int getInt(Bundle bundle, String key) {
        return bundle == null ? 0 : bundle.getInt(key);
    }
}
