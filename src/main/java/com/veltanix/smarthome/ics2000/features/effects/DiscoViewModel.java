/*
 * Holds the state of a DiscoView. It wraps a DiscoEffect, either decoded from an action's
 * ColorEffectValue or passed in, together with an EffectRunner callback that by default does
 * nothing. changeDuration clamps the duration and posts the model, and finish forwards the effect
 * to the callback only while it plays.
 */
package com.veltanix.smarthome.ics2000.features.effects;

import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.ColorEffectValue;

public class DiscoViewModel extends SimpleObservable {
	public DiscoEffect effect;
	public EffectRunner callback = emptyCallback();

	public DiscoViewModel(Action action) {
		ColorEffectValue value = ColorEffectValue.fromValue(action.value);
		effect = new DiscoEffect();
		effect.setDuration(value.duration);
		// Only the duration is read from the value; a raw duration of 0 or less means stopped,
		// even though setDuration stored 1.
		effect.playing = value.duration > 0;
	}

	public DiscoViewModel(DiscoEffect effect) {
		this.effect = effect;
	}

	final void changeDuration(int progress) {
		effect.setDuration(progressToDuration(progress));
		post(this);
	}

	final void finish() {
		if (effect.isPlaying()) callback.run(effect);
	}

	// Seek bar progress starts at 0, durations start at 1 second
	static int durationToProgress(int durationSec) {
		// For example, the 5-second maximum gives progress 4.
		return durationSec - 1;
	}

	static int progressToDuration(int progress) {
		return progress + 1;
	}

	private EffectRunner emptyCallback() {
		return new EffectRunner() {
			@Override
			public void run(ColorLoopEffect colorLoopEffect) {

			}

			@Override
			public void run(DiscoEffect discoEffect) {

			}
		};
	}
}
