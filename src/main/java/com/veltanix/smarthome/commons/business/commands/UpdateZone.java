/*
 * Update command that carries the zone to change in a public field.
 */
package com.veltanix.smarthome.commons.business.commands;

import com.veltanix.smarthome.commons.models.Zone;

public final class UpdateZone extends UpdateEntity {
    public Zone zone;
}
