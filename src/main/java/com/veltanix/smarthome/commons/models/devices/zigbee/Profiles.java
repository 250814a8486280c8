/*
 * Returns the profile for a numeric profile id, creating each known profile lazily on first
 * request and handing back the same cached instance on later calls.
 */
package com.veltanix.smarthome.commons.models.devices.zigbee;

public final class Profiles {

	private static HomeAutomationProfile homeAutomationProfile;
	private static LightLinkProfile lightLinkProfile;

	public static Profile getProfile(int id) {
		switch (id) {
	        case 0x0104:
	            if (homeAutomationProfile == null) {
	                homeAutomationProfile = new HomeAutomationProfile();
	            }
	            return homeAutomationProfile;
	        case 0xC05E:
	            if (lightLinkProfile == null) {
	            	lightLinkProfile = new LightLinkProfile();
	            }
	            return lightLinkProfile;
	        // Any other id gives null. ZigbeeDevice.isPaired relies on this null to treat a device
	        // as unpaired.
	        default:
	            return null;
		}
	}
	
}
