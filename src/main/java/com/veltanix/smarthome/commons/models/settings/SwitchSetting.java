package com.veltanix.smarthome.commons.models.settings;

/**
 * A setting shown with an on/off switch.
 */
public class SwitchSetting extends Setting {

    private boolean checked;

    /**
     * @see Setting#Setting(int)
     */
    public SwitchSetting(int title) {
        super(title);
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }
}
