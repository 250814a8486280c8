/*
 * Abstract serializable base for update commands, with no members of its own.
 */
package com.veltanix.smarthome.commons.business.commands;

import java.io.Serializable;

public abstract class UpdateEntity implements Serializable {
}
