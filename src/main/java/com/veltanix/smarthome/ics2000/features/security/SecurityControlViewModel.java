/*
 * Turns a SecurityModule's current state into display fields for the security control: whether it
 * is armed, localized status and description text, and whether and how a progress bar is shown.
 * update overwrites these fields from the module each time it is called.
 */
package com.veltanix.smarthome.ics2000.features.security;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.models.devices.security.SecurityState;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;

import java.io.Serializable;

public class SecurityControlViewModel extends SimpleObservable implements Serializable {

	public boolean isResolveButtonVisible;
	public boolean isProgressBarVisible;
	public boolean isProgressBarIndeterminate;
	public boolean isArmed;
	public String status;
	public String description;

    /**
     * Holds the walkout progress value; update does not change it.
     */
    WalkoutTimeChangedEvent walkoutTimeChangedEvent = new WalkoutTimeChangedEvent();

    public final static class WalkoutTimeChangedEvent implements Serializable {
		public int progress;
	}

	public final void update(SecurityModule securityModule) {
		isArmed = !securityModule.isDisarmed();
		final ApplicationContext context = ApplicationContext.getInstance();
		final Long encodedSecurityState = securityModule.getState(0);
		// A missing state value maps to ordinal 0 of SecurityState; otherwise the stored long is
		// used as the ordinal, so a value of 3 selects values()[3].
		final SecurityState securityState = SecurityState.values()[encodedSecurityState == null ? 0 : encodedSecurityState.intValue()];
		final int description = securityState.description;
		status = context.getString(securityState.title);
		// A description resource id of 0 means the state has no description, so the field becomes
		// null instead of a looked-up string.
		this.description = description == 0 ? null : context.getString(description);
		// PRE_WALKOUT shows an indeterminate bar, WALKOUT a determinate one, and every other state
		// hides the bar.
		isProgressBarVisible = (securityState == SecurityState.PRE_WALKOUT || securityState == SecurityState.WALKOUT);
		isProgressBarIndeterminate = (securityState != SecurityState.WALKOUT);
		isResolveButtonVisible = false;
	}
}
