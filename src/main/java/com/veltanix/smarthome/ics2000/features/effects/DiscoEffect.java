/*
 * Serializable settings for a disco effect: a duration in seconds and a three-state playing flag
 * in which null is neither playing nor stopped.
 */
package com.veltanix.smarthome.ics2000.features.effects;

import android.support.annotation.Nullable;

import java.io.Serializable;

public final class DiscoEffect implements Serializable {
	public int duration = 2;
	@Nullable public Boolean playing;

	public DiscoEffect() {
	}

	public final boolean isPlaying() {
		return playing != null && playing;
	}

	public final boolean isStopped() {
		return playing != null && !playing;
	}

	public final void setDuration(int duration) {
		// Clamps the duration to 1..5, so 0 becomes 1 and 9 becomes 5.
		if (duration <= 0) duration = 1;
		else if (duration > 5) duration = 5;
		this.duration = duration;
	}
}
