/*
 * Serializable settings for a colour-loop effect: cycle duration in seconds, direction, optional
 * start hue, and a three-state playing flag.
 */
package com.veltanix.smarthome.ics2000.features.effects;

import android.support.annotation.Nullable;

import com.veltanix.smarthome.commons.models.actions.ColorEffectValue;

import java.io.Serializable;

public final class ColorLoopEffect implements Serializable {
	public static final ColorEffectValue.Direction DEFAULT_DIRECTION = ColorEffectValue.Direction.REVERSED;
	public int duration = 30;
	public ColorEffectValue.Direction direction = DEFAULT_DIRECTION;
	/**
	 * When this is null, both isPlaying and isStopped return false.
	 */
	@Nullable public Boolean playing;
	@Nullable public Float hue;

	public ColorLoopEffect() {
	}

	public final boolean isPlaying() {
		return playing != null && playing;
	}

	public final boolean isStopped() {
		return playing != null && !playing;
	}

	public final void setDuration(int duration) {
		// Clamps the duration to 1..120, so 0 becomes 1 and 200 becomes 120. Assigning the public
		// field directly skips this clamping.
		if (duration <= 0) duration = 1;
		else if (duration > 120) duration = 120;
		this.duration = duration;
	}

	public final float getHue() {
		if (hue == null) return 0;
		return hue;
	}
}
