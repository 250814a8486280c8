package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.actions.Action;

import java.io.Serializable;

/**
 * Dims to a level between 0 and {@link #getMaxDimLevel()}, and reports the current level in
 * percent.
 */
public interface DimmerComponent extends Serializable {

    Action dim(int level);

    int getMaxDimLevel();

    int getDimLevelInPercent();
}
