/*
 * Contract for colour effects on a light: getters report the current effect's type, start colour,
 * direction and loop duration, and the start and stop methods return Action objects for a colour
 * loop or a disco effect, where only the colour loop takes a start colour.
 */
package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.ColorEffectValue;

import java.io.Serializable;

public interface ColorEffects extends Serializable {

    int getCurrentEffectType();

    Float getEffectStartColor();

    ColorEffectValue.Direction getEffectDirection();

    Integer getEffectLoopDurationInSeconds();

    Action startColorLoopEffect(int durationInSeconds, ColorEffectValue.Direction direction, float startColor);

    Action stopColorLoopEffect();

    Action startDiscoEffect(int durationInSeconds, ColorEffectValue.Direction direction);

    Action stopDiscoEffect();

    boolean isEffectPlaying();
}
