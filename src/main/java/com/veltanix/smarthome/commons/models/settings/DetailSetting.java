/*
 * A setting whose title resource is 0, which can be created only from this package or by
 * subclasses.
 */
package com.veltanix.smarthome.commons.models.settings;

public class DetailSetting extends Setting {

    /**
     * @see Setting#Setting(int)
     */
    protected DetailSetting() {
        super(0);
    }
}
