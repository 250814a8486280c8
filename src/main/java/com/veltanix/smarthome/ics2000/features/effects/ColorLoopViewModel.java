/*
 * Holds the state of a ColorLoopView. It wraps a ColorLoopEffect, either decoded from an action's
 * ColorEffectValue or passed in, together with an EffectRunner callback that by default does
 * nothing. The change methods mutate the effect and post the model, and finish hands the effect to
 * the callback only while it plays.
 */
package com.veltanix.smarthome.ics2000.features.effects;

import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.ColorEffectValue;

public class ColorLoopViewModel extends SimpleObservable {
	public ColorLoopEffect effect;
	/**
	 * Replace this to act on changes; the default runner ignores both effect kinds.
	 */
	public EffectRunner callback = emptyCallback();

	public ColorLoopViewModel(Action action) {
		ColorEffectValue value = ColorEffectValue.fromValue(action.value);
		effect = new ColorLoopEffect();
		effect.direction = value.direction;
		// setDuration clamps the value, so a stored duration of 0 becomes 1.
		effect.setDuration(value.duration);
		effect.hue = value.hue;
		// Playing comes from the raw duration, so 0 or less means stopped.
		effect.playing = value.duration > 0;
	}

	public ColorLoopViewModel(ColorLoopEffect effect) {
		this.effect = effect;
	}

	public final float getStartHue() {
		if (effect.hue == null) return 0;
		return effect.hue;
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

	final void changeDirection(boolean checked) {
		// Checked maps to REVERSED and unchecked to NORMAL.
		effect.direction = checked ? ColorEffectValue.Direction.REVERSED : ColorEffectValue.Direction.NORMAL;
		post(this);
	}

	final void changeDuration(int progress) {
		effect.setDuration(progressToDuration(progress));
		post(this);
	}

	final void changeHue(float hue) {
		effect.hue = hue;
		post(this);
	}

	final void finish() {
		if (effect.isPlaying()) callback.run(effect);
	}

	// Seek bar progress starts at 0, durations start at 1 second
	static int durationToProgress(int durationSec) {
		// For example, 120 seconds gives progress 119, the bar's maximum.
		return durationSec - 1;
	}

	static int progressToDuration(int progress) {
		return progress + 1;
	}
}
