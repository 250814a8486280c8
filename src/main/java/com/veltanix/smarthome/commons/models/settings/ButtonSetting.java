package com.veltanix.smarthome.commons.models.settings;

/**
 * A setting shown as a button; presses are reported through the settings callback.
 */
public class ButtonSetting extends Setting {

    /**
     * @see Setting#Setting(int)
     */
    public ButtonSetting(int title) {
        super(title);
    }
}
