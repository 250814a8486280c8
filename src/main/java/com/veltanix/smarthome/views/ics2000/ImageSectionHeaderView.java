/*
 * Shows a section title next to an image button, using the rule section header layout. The title
 * comes from either of two sticky EventBus events: a plain StringHolder, or a SectionHeader whose
 * title is resolved against this view's context.
 */
package com.veltanix.smarthome.views.ics2000;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.SectionHeader;
import com.veltanix.smarthome.commons.utils.StringHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageSectionHeaderView
extends LinearLayout {

    /**
     * Package-private so that subclasses can set the title directly.
     */
    TextView titleText;

    public ImageSectionHeaderView(Context context) {
        super(context);
        inflate(getContext(), R.layout.rule_section_header_view, this);
        titleText = (TextView) findViewById(android.support.v4.R.id.title);
        ImageButton button = (ImageButton) findViewById(R.id.button);
        // With clickable turned off, the button does not take taps itself.
        button.setClickable(false);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringHolder stringHolder) {
        titleText.setText(stringHolder.string);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SectionHeader sectionHeader) {
        titleText.setText(sectionHeader.getTitle(getContext()));
    }
}
