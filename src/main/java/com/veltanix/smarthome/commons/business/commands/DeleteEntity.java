/*
 * Serializable base type for delete commands; it declares no members.
 */
package com.veltanix.smarthome.commons.business.commands;

import java.io.Serializable;

public class DeleteEntity implements Serializable {
}
