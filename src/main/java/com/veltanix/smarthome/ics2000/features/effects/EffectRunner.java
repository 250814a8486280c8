package com.veltanix.smarthome.ics2000.features.effects;

/**
 * Runs an effect on whatever the effect views control: the colour screens send it to the light or
 * group, the action pickers keep it as an action.
 */
public interface EffectRunner {
	void run(ColorLoopEffect effect);

	void run(DiscoEffect effect);
}
