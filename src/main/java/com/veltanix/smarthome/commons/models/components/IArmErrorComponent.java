package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.actions.Action;

import java.io.Serializable;

/**
 * Component whose only method returns the Action signalling an arm error.
 */
public interface IArmErrorComponent extends Serializable {
	Action armError();
}
