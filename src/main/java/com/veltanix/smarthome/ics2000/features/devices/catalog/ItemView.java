/*
 * Renders one catalog row by inflating a row layout into itself and keeping its icon, title, arrow
 * and description views. It fills those views from sticky EventBus events that are delivered on
 * the main thread. A Device event replaces only the title text. An Item event sets every view,
 * hides the parts the item leaves empty, and shows the disabled state.
 */
package com.veltanix.smarthome.ics2000.features.devices.catalog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.Device;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ItemView extends LinearLayout {
    ImageView icon;
    private TextView title;
    ImageView arrow;
    private TextView description;

    public ItemView(final Context context) {
        super(context);

        // Passing this as the root attaches the inflated layout to this view, so the findViewById
        // lookups below search its new children.
        final View root = View.inflate(getContext(), R.layout.list_item, this);

        this.icon = (ImageView) root.findViewById(android.support.v4.R.id.icon);
        this.title = (TextView) root.findViewById(R.id.name);
        this.arrow = (ImageView) root.findViewById(R.id.arrow);
        this.description = (TextView) root.findViewById(R.id.description);
    }

    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(final Device device) {
        this.title.setText(device.getName());
    }

    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(final Item item) {
        this.icon.setImageResource(item.icon);
        // An icon of 0 means there is no drawable, so the image view is collapsed instead of being
        // left as a blank gap.
        this.icon.setVisibility(item.icon != 0 ? VISIBLE : GONE);

        this.title.setText(item.title);
        this.title.setVisibility(!TextUtils.isEmpty(item.title) ? VISIBLE : GONE);
        this.title.setEnabled(!item.disabled);

        this.description.setText(item.description);
        // Only null hides the description; an empty string still takes up a row.
        this.description.setVisibility(item.description != null ? VISIBLE : GONE);
        // A disabled item gets a red description while its title and arrow are disabled, so the
        // row reads as unavailable.
        int color = item.disabled ? R.color.RedMonza : R.color.GreyDark;
        this.description.setTextColor(ContextCompat.getColor(getContext(), color));
        this.arrow.setEnabled(!item.disabled);
    }

}
