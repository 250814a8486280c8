/*
 * An image section header whose StringHolder handler is overridden with the same effect, setting
 * the title from the event's string, while the SectionHeader handler is inherited unchanged.
 */
package com.veltanix.smarthome.views.ics2000;

import android.content.Context;

import com.veltanix.smarthome.commons.utils.StringHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SecuritySectionHeaderView
extends ImageSectionHeaderView {

    public SecuritySectionHeaderView(Context context) {
        super(context);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @Override
    public final void onEventMainThread(StringHolder title) {
        titleText.setText(title.string);

    }
}
