/*
 * Layout for one time setting, filled from TimeViewModel: the time text, a before/after offset
 * text with its seek bar, and a random offset text with its seek bar. TimeFragment wires listeners
 * to the package-visible widgets and registers this view as an observer, so updateView redraws it
 * on every model post.
 */
package com.veltanix.smarthome.ics2000.features.rule.timeframe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.time.Time;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimeView extends LinearLayout {

    private TextView offsetTextView;

    TextView timeTextView;

    private TextView timeRandomOffsetText;

    private TextView offsetLabelTextView;

    SeekBar offsetSeekBar;

    private TextView randomOffsetLabelTextView;

    SeekBar randomOffsetSeekBar;

    public TimeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        offsetTextView = (TextView) findViewById(R.id.offset);
        timeTextView = (TextView) findViewById(R.id.time);
        timeRandomOffsetText = (TextView) findViewById(R.id.random_offset);
        offsetLabelTextView = (TextView) findViewById(R.id.offset_label);
        offsetSeekBar = (SeekBar) findViewById(R.id.offset_seek_bar);
        randomOffsetLabelTextView = (TextView) findViewById(R.id.random_offset_label);
        // Fields are bound here, so they are null until inflation finishes.
        randomOffsetSeekBar = (SeekBar) findViewById(R.id.random_offset_seek_bar);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateView(final TimeViewModel viewModel) {
        final Context context = getContext();
        final int offset = viewModel.time.getOffset();
        final int toDisplayOffset = Math.abs(offset);
        // Shows the absolute offset with a before or after phrase, e.g. -900 uses x_before_android
        // with 900; a zero offset clears the text.
        offsetTextView.setText(offset == 0 ? null :
            offset > 0 ?
                    context.getString(R.string.x_after_android, Time.toDisplayTime(context, toDisplayOffset) ).toLowerCase() :
                    context.getString(R.string.x_before_android, Time.toDisplayTime(context, toDisplayOffset) ).toLowerCase());
        timeTextView.setText(viewModel.getTimeDescription(getContext()));
        offsetLabelTextView.setVisibility(viewModel.getOffsetVisibility());
        // The inverse of TimeFragment's mapping: offset -3600 gives (-3600 + 10800) / 60 = 120.
        offsetSeekBar.setProgress((viewModel.time.getOffset() + 3 * 3600) / 60);
        offsetSeekBar.setVisibility(viewModel.getOffsetVisibility());
        // getRandomOffsetVisibility always returns GONE, so the random offset controls stay
        // hidden.
        randomOffsetLabelTextView.setVisibility(TimeViewModel.getRandomOffsetVisibility());
        // Converts seconds to minutes, e.g. 600 gives progress 10.
        randomOffsetSeekBar.setProgress(viewModel.time.randomOffset / 60);
        randomOffsetSeekBar.setVisibility(TimeViewModel.getRandomOffsetVisibility());
        timeRandomOffsetText.setText(viewModel.getRandomOffsetDescriptionPart(getContext()));
        timeRandomOffsetText.setVisibility(TimeViewModel.getRandomOffsetVisibility());
    }

}
