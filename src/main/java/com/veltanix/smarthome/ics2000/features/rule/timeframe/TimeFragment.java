/*
 * Edits one TimeViewModel through a TimeView. Tapping the time text of a fixed time opens a clock
 * dialog, and the two seek bars set the offset and the random offset in minutes. Every edit writes
 * into viewModel.time and reposts the model. The TimeView is registered as an observer for the
 * life of the view, so it redraws from each post.
 */
package com.veltanix.smarthome.ics2000.features.rule.timeframe;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;
import com.veltanix.smarthome.commons.models.time.FixedTime;
import com.veltanix.smarthome.commons.models.time.Time;

import java.util.Calendar;

public final class TimeFragment extends DebuggableFragment implements TimePickerDialog.OnTimeSetListener {

    private TimeView view;

    /**
     * Set by the host before onViewCreated runs, which registers the view on it and would fail on
     * null.
     */
    TimeViewModel viewModel;

    public static TimeFragment newInstance() {
        return new TimeFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*Inflate the layout for this fragment */
        view = (TimeView) inflater.inflate(R.layout.view_time, container, false);
        view.timeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only fixed times have a clock value to pick; other types ignore the tap.
                if (viewModel.time instanceof FixedTime) {
                    final Calendar now = Calendar.getInstance();
                    final int hour = now.get(Calendar.HOUR_OF_DAY);
                    final int minute = now.get(Calendar.MINUTE);
                    // The dialog opens at the current local time, not the stored one; this
                    // fragment is the listener, so onTimeSet gets the choice.
                    new TimePickerDialog(getContext(), TimeFragment.this, hour, minute, DateFormat.is24HourFormat(getContext())).show();
                }
            }
        });
        view.offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Progress counts minutes from three hours before: progress 0 gives -10800 s, 180
                // gives 0, and 195 gives +900 s (15 minutes after). fromUser is not checked, so
                // progress set by TimeView also lands here.
                viewModel.time.offset = (progress * 60) - 3 * 3600;
                viewModel.post(viewModel);
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }
        });
        view.randomOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                final Time time = viewModel.time;
                // The random offset is whole minutes held in seconds, e.g. progress 10 gives 600.
                time.randomOffset = progress * 60;
                time.post(time);
                viewModel.post(viewModel);
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }
        });
        return view;
    }

    /** {@inheritDoc} */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.addObserver(this.view);
    }

    /** {@inheritDoc} */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        viewModel.removeObserver(this.view);
    }

    @Override
    public final void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        // Stored as seconds since midnight, e.g. 7:30 gives 27000.
        viewModel.time.timeInSeconds = hourOfDay * 3600 + minute * 60;
        viewModel.post(viewModel);
    }

}
