package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.actions.Action;

import java.io.Serializable;

/**
 * Component whose only method returns the Action that activates an alarm.
 */
public interface IAlarmActivationComponent extends Serializable {
	Action activateAlarm();
}
