/*
 * Custom layout with play and stop buttons and a duration seek bar for a disco effect. Its
 * DiscoViewModel arrives as a sticky EventBus event on the main thread, and each arrival rebinds
 * all controls and replaces their listeners. Play and stop set the playing flag, post the model
 * and run the callback directly. Seek bar drags change the duration, and releasing the bar runs
 * the callback only while the effect plays.
 */
package com.veltanix.smarthome.ics2000.features.effects;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calex.smarthome.R;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscoView extends ConstraintLayout {

	private ImageButton playButton;
	private ImageButton stopButton;

	private SeekBar seekBar;

	private TextView speedTextView;

	public DiscoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiscoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		playButton = findViewById(R.id.on);
		stopButton = findViewById(R.id.off);
		seekBar = findViewById(R.id.duration);
		// Views are looked up only here, so the event handler relies on inflation finishing before
		// the first event.
		speedTextView = findViewById(R.id.duration_label);
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final DiscoViewModel viewModel) {
		playButton.setSelected(viewModel.effect.isPlaying());
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewModel.effect.playing = true;
				viewModel.post(viewModel);
				viewModel.callback.run(viewModel.effect);
			}
		});
		stopButton.setSelected(viewModel.effect.isStopped());
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stop runs the callback directly instead of through finish, so the stopped state
				// reaches the runner.
				viewModel.effect.playing = false;
				viewModel.post(viewModel);
				viewModel.callback.run(viewModel.effect);
			}
		});

		// The bar covers 0..4 for 1..5 seconds, so a duration of 2 sets progress 1.
		seekBar.setMax(DiscoViewModel.durationToProgress(5));
		seekBar.setProgress(DiscoViewModel.durationToProgress(viewModel.effect.duration));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The setProgress above reports fromUser as false, so only drags change the model.
				if (fromUser) viewModel.changeDuration(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				viewModel.finish();
			}
		});

		// The label shows the duration at bind time only.
		speedTextView.setText(String.format(Locale.US, "%d sec", viewModel.effect.duration));
	}
}
