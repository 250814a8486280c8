/*
 * Inline clock picker that edits the time of one TimeViewModel. Each wheel change is written
 * straight into viewModel.time as seconds since midnight and reposted. updateView, which runs
 * while the fragment observes the model, moves the wheels to the stored time.
 */
package com.veltanix.smarthome.ics2000.features.rule.timeframe;

import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;
import com.veltanix.smarthome.commons.models.time.FixedTime;
import com.veltanix.smarthome.commons.models.time.Time;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Calendar;

public final class TimePickerFragment extends DebuggableFragment implements TimePickerDialog.OnTimeSetListener {

    private TimePicker view;

    /**
     * Must be set by the host before onViewCreated registers this fragment on it.
     */
    TimeViewModel viewModel;

    public static TimePickerFragment newInstance() {
        return new TimePickerFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*Inflate the layout for this fragment */
        view = (TimePicker) inflater.inflate(R.layout.fragment_time_picker, container, false);
        view.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute) {
                // There is no confirm step: every wheel movement updates the model at once.
                onTimeSet(view, hourOfDay, minute);
            }
        });
        return view;
    }

    /** {@inheritDoc} */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.addObserver(this);
    }

    /** {@inheritDoc} */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        viewModel.removeObserver(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateView(final TimeViewModel viewModel) {
        // A non-fixed time has no clock value, so the picker falls back to the current local time
        // in seconds since midnight.
        final Calendar now = Calendar.getInstance();
        // For example, at 14:05 a non-fixed time gives 14*3600 + 5*60 = 50700 before it is split
        // into hour and minute.
        final int time = viewModel.time instanceof FixedTime ? viewModel.time.getTimeInSeconds() : now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60;
        final int hour = Time.toHours(time);
        final int minute = Time.toMinutes(time);
        // setHour and setMinute exist from API 23; older releases only offer setCurrentHour and
        // setCurrentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setHour(hour);
            view.setMinute(minute);
        } else {
            view.setCurrentHour(hour);
            view.setCurrentMinute(minute);
        }
    }

    @Override
    public final void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        // Wheels moved by updateView also land here, so for a non-fixed time the current clock
        // time is written into timeInSeconds.
        viewModel.time.timeInSeconds = hourOfDay * 3600 + minute * 60;
        viewModel.post(viewModel);
    }

}
