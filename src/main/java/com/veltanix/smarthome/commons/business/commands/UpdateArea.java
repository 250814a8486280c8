/*
 * Update command that carries the area to change in a public field.
 */
package com.veltanix.smarthome.commons.business.commands;

import com.veltanix.smarthome.commons.models.Area;

public final class UpdateArea extends UpdateEntity {
    public Area area;
}
