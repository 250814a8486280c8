/*
 * AppCompatSpinner with a way to change the selection from code without the selection listener
 * reacting to it.
 */
package com.veltanix.smarthome.commons.views.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.AdapterView;

public class ExtendedSpinner extends AppCompatSpinner {
    public ExtendedSpinner(final Context context) {
        super(context);
    }

    public ExtendedSpinner(final Context context, final int mode) {
        super(context, mode);
    }

    public ExtendedSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    // Changes the selection without triggering the listener.
    public final void setSelectionWithoutListener(final int position) {
        // The current listener is saved, detached for the change, then restored, so callers keep
        // their listener while skipping one notification.
        final AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
        setOnItemSelectedListener(null);
        // Passing false selects the new position without animating.
        super.setSelection(position, false);
        setOnItemSelectedListener(listener);
    }
}
