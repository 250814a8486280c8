/*
 * Row model for a delay step: it keeps the Delay both as delay and as its action, shows the clock
 * icon with the localized delay title, and describes the interval with Delay.formatInterval.
 */
package com.veltanix.smarthome.ics2000.features.actions;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.actions.Delay;

import java.io.Serializable;

public final class DelayViewModel extends ActionViewModel implements Serializable {
    public Delay delay;

    public DelayViewModel(Delay delay) {
        this.delay = delay;
        this.action = delay;

        this.icon = R.drawable.icon_clock;
        this.title = ApplicationContext.getInstance().getString(R.string.delay);
        this.description = Delay.formatInterval(delay.delay);
    }
}
