/*
 * SwitchCompat that keeps its own copy of the checked-change listener, so
 * setCheckedWithoutListener can detach it for one change and then reattach it.
 */
package com.veltanix.smarthome.commons.views.widgets;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.calex.smarthome.R;

public class ExtendedSwitch extends SwitchCompat {
    /**
     * Mirror of the listener given to the superclass; this class's override keeps it in step.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = null;

    public ExtendedSwitch(Context context) {
        this(context, null);
    }

    public ExtendedSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.switchStyle);
    }

    public ExtendedSwitch(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        // Storing the listener after handing it to super lets setCheckedWithoutListener put the
        // same instance back.
        super.setOnCheckedChangeListener(onCheckedChangeListener);
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public final void setCheckedWithoutListener(boolean checked) {
        // These calls go to super rather than this class's override, so the saved listener is not
        // overwritten with null while it is detached.
        super.setOnCheckedChangeListener(null);
        super.setChecked(checked);
        super.setOnCheckedChangeListener(onCheckedChangeListener);
    }
}
