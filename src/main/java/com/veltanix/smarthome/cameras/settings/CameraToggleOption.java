package com.veltanix.smarthome.cameras.settings;

import android.widget.Checkable;

/**
 * Represents a camera option with an underlying boolean value. The CameraToggleOption
 * models also allow views for the viewer to subscribe and listen to changes
 * in the actual value and perform data binding.
 */

public final class CameraToggleOption extends CameraOption implements Checkable {

    /**
     * State of the object.
     */
    private boolean isChecked;

    /**
     * Icon if object is checked.
     */
    private int on;

    /**
     * Icon if object is not checked.
     */
    private int off;

    /**
     * Create a new CameraToggleOption.
     *
     * @param on resource id of the icon when the object is in checked state.
     * @param off resource id of the icon when the object is not in checked state.
     */
    public CameraToggleOption(final int on, final int off) {
        // The initial icon is the "off" icon, which matches the unchecked default.
        super(off);
        this.on = on;
        this.off = off;
    }

    @Override
    public void setChecked(boolean checked) {
        // The checked state and the icon change together, so the icon always matches isChecked.
        isChecked = checked;
        // change icon
        icon = checked ? on : off;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked);
    }
}
