/*
 * Holds a rule's name and enabled flag as public fields on an observable.
 */
package com.veltanix.smarthome.ics2000.features.rules;

import com.veltanix.smarthome.commons.models.SimpleObservable;

public final class RuleViewModel extends SimpleObservable {
    public String  name;
    public Boolean enabled;
}
