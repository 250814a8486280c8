/*
 * Holds the remote condition being edited and builds channel labels for the spinner. The
 * constructor stores condition.copy() rather than the passed object.
 */
package com.veltanix.smarthome.ics2000.features.rule.modify;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.models.conditions.Condition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class RemoteEditViewModel extends SimpleObservable {

    Condition condition;
    private int channelCount;

    RemoteEditViewModel(Condition condition, int channelCount) {
        this.condition = condition.copy();
        this.channelCount = channelCount;
    }

    public final List<String> getChannelNames() {
        List<String> names = new ArrayList<>(channelCount);
        for (int index = 0; index < channelCount; index++) {
            // Labels are numbered from 1 and formatted with Locale.US. For a count of 3 this gives
            // the label followed by 1, 2 and 3; a count of 0 gives an empty list.
            String name = String.format(Locale.US, "%s %d", ApplicationContext.getInstance().getString(R.string.channel), index + 1);
            names.add(name);
        }
        return names;
    }
}
