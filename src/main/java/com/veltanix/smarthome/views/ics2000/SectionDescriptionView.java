/*
 * Shows one line of section description text, set from the string of a sticky StringHolder event
 * delivered on the main thread.
 */
package com.veltanix.smarthome.views.ics2000;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.StringHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SectionDescriptionView
extends LinearLayout {

    private TextView titleText;

    {
        // Runs after super(context), so getContext() is usable; the layout is inflated straight
        // into this view.
        inflate(getContext(),
                R.layout.item_section_description,
                 this);

        titleText = findViewById(android.support.v4.R.id.title);
    }

    public SectionDescriptionView(Context context) {
        super(context);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(StringHolder stringHolder) {
        titleText.setText(stringHolder.string);
    }
}
