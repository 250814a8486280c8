/*
 * Alarm-style component contract: the armed and disarmed states come back as Condition checks, and
 * arm and disarm come back as Action objects.
 */
package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.conditions.Condition;

import java.io.Serializable;

public interface ArmDisarmComponent extends Serializable {
	
	Condition isDisarmed();
	Condition isArmed();
	Action arm();
	Action disarm();
}
