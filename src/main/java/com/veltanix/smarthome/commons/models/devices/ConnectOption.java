/*
 * Carries one way to connect a device: a method code, a timeout and display texts. The int setters
 * resolve those texts from string resources and store the text itself.
 */
package com.veltanix.smarthome.commons.models.devices;

import com.veltanix.smarthome.ApplicationContext;

import java.io.Serializable;

public final class ConnectOption implements Serializable {
    /**
     * Package-private, so only code in this package, such as the factory, can set it.
     */
    int type;

    public int method;
    public String name;
    public String title;
    public String instruction;
    public String message;
    public int timeout;

    public Integer channel;

    /**
     * A timeout left at its default of 0 also counts as indeterminate.
     */
    public final boolean isIndeterminate() {
        return timeout <= 0;
    }

    /**
     * Like the other int setters, this looks the text up once, at call time, and stores the result
     * rather than the resource id.
     */
    public final void setName(final int resource) {
        name = ApplicationContext.getInstance().getString(resource);
    }

    public final void setTitle(final int resource) {
        title = ApplicationContext.getInstance().getString(resource);
    }

    public final void setInstruction(final int resource) {
        instruction = ApplicationContext.getInstance().getString(resource);
    }

    public final void setMessage(final int resource) {
        message = ApplicationContext.getInstance().getString(resource);
    }
}
