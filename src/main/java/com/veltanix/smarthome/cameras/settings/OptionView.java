/*
 * An image view for a camera option: the constructor sets uniform padding and a white background,
 * and an EventBus subscriber then shows the posted option's icon and turns the view on or off. The
 * subscriber is sticky, so once the view is registered it also receives the most recent
 * CameraOption posted before registration.
 */
package com.veltanix.smarthome.cameras.settings;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class OptionView extends ImageView {

    public OptionView(final Context context) {
        super(context);
        // ViewUtils.getPixels converts 14.0f to pixels for this context, and that value pads all
        // four sides.
        int padding = ViewUtils.getPixels(14.0f, context);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(ContextCompat.getColor(context, R.color.White));
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void onEventMainThread(CameraOption option) {
        setImageResource(option.icon);
        setEnabled(!option.disabled);
    }
}
