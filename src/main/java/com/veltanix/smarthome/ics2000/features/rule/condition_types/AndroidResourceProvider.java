/*
 * Supplies string resources through the ResourceProvider interface, backed by the application
 * context that the constructor takes from the given context.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types;

import android.content.Context;

public final class AndroidResourceProvider implements ResourceProvider {
    private Context context;

    public AndroidResourceProvider(Context context) {
        // Holding the application context rather than the context passed in means this provider
        // does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public final String getString(int resId) {
        return this.context.getString(resId);
    }
}
