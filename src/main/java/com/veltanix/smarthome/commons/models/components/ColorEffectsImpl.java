/*
 * Reads and builds an entity's colour-effect state, which is held as one long in a single state
 * slot of the entity. Each getter decodes that long through ColorEffectValue and returns one of
 * its fields, or 0 or null when the slot has no state. The start and stop methods build a
 * ColorEffectValue, turn it into a long with toValue and wrap it in an Action for the same entity
 * and slot, so the getters read the slot that the actions target.
 */
package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.ColorEffectValue;

public final class ColorEffectsImpl implements ColorEffects {
	private final Entity entity;
	/**
	 * State slot that both the getters read and every Action built here targets.
	 */
	private final int index;

	public ColorEffectsImpl(Entity entity) {
		this.entity = entity;

		index = 11;
	}

	/**
	 * Counts as playing only when a duration is known and above zero, and both stop methods encode
	 * a duration of 0.
	 */
	@Override
	public final boolean isEffectPlaying() {
        Integer duration = getEffectLoopDurationInSeconds();
        return duration != null && duration > 0;
	}

	/**
	 * Shared decoder for all getters; returns null when the entity has no state at the slot, so
	 * each getter must handle null.
	 */
	private ColorEffectValue getValue() {
        Long value = entity.getState(index);
        return value == null ? null :
                new ColorEffectValue(value);
	}

	@Override
	public final int getCurrentEffectType() {
		ColorEffectValue value = getValue();

		return value == null ? 0 : value.type;
	}

	@Override
	public final Integer getEffectLoopDurationInSeconds() {
		ColorEffectValue value = getValue();

		return value == null ? null : value.duration;
	}

    @Override
    public final Float getEffectStartColor() {
        ColorEffectValue value = getValue();

        return value == null ? null : value.hue;
    }

    @Override
    public final ColorEffectValue.Direction getEffectDirection() {
        ColorEffectValue value = getValue();

        return value == null ? null : value.direction;
    }

    @Override
    public final Action startColorLoopEffect(int durationInSeconds, ColorEffectValue.Direction direction, float startColor) {
	    ColorEffectValue value = new ColorEffectValue(ColorEffectValue.Type.COLOR_LOOP,
                direction, durationInSeconds, startColor);
        return new Action(entity, index, value.toValue());
    }

    /**
     * Stopping keeps the effect type and sends NORMAL direction with zero duration and zero start
     * colour.
     */
    @Override
    public final Action stopColorLoopEffect() {
	    ColorEffectValue value = new ColorEffectValue(ColorEffectValue.Type.COLOR_LOOP,
                ColorEffectValue.Direction.NORMAL, 0, 0);
        return new Action(entity, index, value.toValue());
    }

    @Override
    public final Action startDiscoEffect(int durationInSeconds, ColorEffectValue.Direction direction) {
        // Disco takes no start colour, so 0 is encoded in its place.
        ColorEffectValue value = new ColorEffectValue(ColorEffectValue.Type.DISCO,
                direction, durationInSeconds, 0);
        return new Action(entity, index, value.toValue());
    }

    @Override
    public final Action stopDiscoEffect() {
        ColorEffectValue value = new ColorEffectValue(ColorEffectValue.Type.DISCO,
                ColorEffectValue.Direction.NORMAL, 0, 0);
        return new Action(entity, index, value.toValue());
    }
}
