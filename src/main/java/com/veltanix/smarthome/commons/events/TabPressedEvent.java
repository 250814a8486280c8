package com.veltanix.smarthome.commons.events;

/**
 * Carries the pressed tab's id. The constructor stores it unchecked, so null is accepted.
 */
public final class TabPressedEvent {
	/**The tab id that triggered the event.*/
	public String tabId;
	
	public TabPressedEvent(String tabId) {
		this.tabId = tabId;
	}
}
