/*
 * A single diagnostic entry in the security help list: title and description text, plus a status
 * that starts as UNKNOWN and is changed by the checks.
 */
package com.veltanix.smarthome.ics2000.features.security.help;

import android.support.annotation.StringRes;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.SimpleObservable;

import java.io.Serializable;

final class Item extends SimpleObservable implements Serializable {

    String title;

    String description;

    int status = Status.UNKNOWN;

    /**
     * Both resource ids are resolved to strings at once through the application context, so the
     * item keeps only text.
     */
    public Item(@StringRes int title, @StringRes int description) {
        ApplicationContext context = ApplicationContext.getInstance();
        this.title = context.getString(title);
        this.description = context.getString(description);
    }

    //Inner classes
    static final class Status {
        public static final int RESOLVED = 2;
        public static final int UNKNOWN = 1;
        public static final int UNRESOLVED = 3;
    }
}
