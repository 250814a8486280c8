/*
 * Shows a section title, which callers set directly through the chainable setTitle overloads or
 * which a sticky SectionHeader event sets by resolving its title against this view's context.
 */
package com.veltanix.smarthome.views.ics2000;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.SectionHeader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SectionHeaderView
extends LinearLayout {

    private TextView titleText;

    {
        inflate(getContext(),
                R.layout.section_header_view,
                 this);

        titleText = findViewById(android.support.v4.R.id.title);
    }

    public SectionHeaderView(Context context) {
        super(context);
    }

    /**
     * TextView takes the int as a string resource id and resolves it; returning this lets a caller
     * chain the call right after construction.
     */
    public final SectionHeaderView setTitle(int stringRes) {
        titleText.setText(stringRes);
        return this;
    }

    public final SectionHeaderView setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(SectionHeader sectionHeader) {
        titleText.setText(sectionHeader.getTitle(getContext()));
    }
}
