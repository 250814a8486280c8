/*
 * Delete command for zones; it adds nothing to DeleteEntity.
 */
package com.veltanix.smarthome.commons.business.commands;

public final class DeleteZone extends DeleteEntity {
}
