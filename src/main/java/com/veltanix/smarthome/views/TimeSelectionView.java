/*
 * Editor for a scheduled time, with a time label, an offset slider and a random-offset slider.
 * onFinishInflate binds the children and passes taps on the time, and every slider progress
 * change, to the ViewListener if one is set. Once registered with EventBus, the sticky Time event
 * arrives on the main thread and fills all controls. Time holds offsets in seconds, but the
 * sliders show them in whole minutes.
 */
package com.veltanix.smarthome.views;

import android.content.Context;
import android.support.v4.R;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltanix.smarthome.commons.models.time.Time;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimeSelectionView extends LinearLayout {

    private TextView timeText;
    public SeekBar offsetSeekBar;
    public TextView offsetText;
    private SeekBar randomSeekBar;
    private TextView randomText;
    private ViewListener viewListener;

    public void setViewListener(ViewListener listener) {
        viewListener = listener;
    }

    public TimeSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        timeText = (TextView) findViewById(R.id.time);
        timeText.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onTimePressed();
                }

            }
        });

        randomText = (TextView) findViewById(com.calex.smarthome.R.id.random_offset);
        offsetText = (TextView) findViewById(com.calex.smarthome.R.id.offset_label);

        offsetSeekBar = (SeekBar) findViewById(com.calex.smarthome.R.id.offset_seek_bar);
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (viewListener != null) {
                    // Reports the raw shifted progress, so the listener must undo the shift:
                    // progress 180 means no offset, and 120 means minus one hour.
                    viewListener.onOffsetValueChanged(progress);
                }

            }
        });

        randomSeekBar = (SeekBar) findViewById(com.calex.smarthome.R.id.random_seek_bar);
        randomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (viewListener != null) {
                    viewListener.onRandomValueChanged(progress);
                }

            }
        });

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Time time) {

        int randomOffsetSeconds = time.randomOffset;
        // Integer division truncates, so 150 s becomes slider progress 2.
        int randomOffsetMinutes = time.randomOffset / (1 * 60);
        // SeekBar progress starts at 0, so the offset is raised by three hours before converting
        // to minutes. An offset of -3600 s becomes 7200 s, which is progress 120, and an offset of
        // 0 becomes progress 180.
        int shiftedOffset = time.getOffset() + (3 * 60 * 60);

        timeText.setText(time.toTimeString(getContext()));
        // setProgress fires onProgressChanged when the value changes, and the handlers above do
        // not check fromUser. The listener therefore also hears values set from this event.
        offsetSeekBar.setProgress(shiftedOffset / (1 * 60));
        // The label is built from the seconds value, while the slider gets whole minutes.
        randomText.setText(String.format(Locale.US, "± %02d:%02d", Time.toHours(randomOffsetSeconds), Time.toMinutes(randomOffsetSeconds)));
        randomSeekBar.setProgress(randomOffsetMinutes);
    }

    public interface ViewListener {
        void onTimePressed();

        void onOffsetValueChanged(int offsetValue);

        void onRandomValueChanged(int randomValue);
    }
}
