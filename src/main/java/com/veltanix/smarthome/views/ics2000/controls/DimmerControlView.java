/*
 * Drives a dimmer control row. The icon and name come from sticky Entity events, the slider
 * position comes from sticky IDimmer events, and the owner supplies handlers for on, off and the
 * slider. The IDimmer handler stores the device's maximum level. The slider's release handler
 * later uses that value to turn a percentage back into a level and decide whether it means on or
 * off. While the user drags, the slider wrapper shows a percent label; on release it hides the
 * label and starts the animation of the matching on or off button.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.devices.IDimmer;
import com.veltanix.smarthome.commons.views.widgets.ImageButtonWithCooldown;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class DimmerControlView extends LinearLayout {

    private ImageView iconView;
    private TextView titleTextView;
    private ImageButtonWithCooldown onButton;
    private ImageButtonWithCooldown offButton;
    private TextView percentTextView;
    private SeekBar seekBar;
    /**
     * Highest dim level of the device, taken from the last IDimmer event. It stays 0 until such an
     * event arrives, and the release handler still divides the slider by it.
     */
    private int maximumDimLevel;

    public DimmerControlView(final Context context) {
        super(context);
        final View layout = inflate(context, R.layout.control_dimmer_view, this);
        iconView = (ImageView) layout.findViewById(android.support.v4.R.id.icon);
        titleTextView = (TextView) layout.findViewById(R.id.name);
        onButton = (ImageButtonWithCooldown) findViewById(R.id.on);
        offButton = (ImageButtonWithCooldown) findViewById(R.id.off);
        percentTextView = (TextView) findViewById(R.id.percent);
        seekBar = (SeekBar) findViewById(R.id.dimmer_slider);
    }

    /**
     * This accepts any Entity, so only the icon and title are set here. The slider is set by the
     * IDimmer handler below.
     */
    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Entity device) {
        iconView.setImageResource(device.getIcon());
        titleTextView.setText(device.getName());
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final IDimmer device) {
        maximumDimLevel = device.getMaxLevel();
        // map the dim level onto the 0-100 slider range
        int dimValue = device.isOn() ? Math.round((device.getLevel() + 1) * (100.f / (device.getMaxLevel() + 1))) : 0;
        // Example of the mapping above: with max 15, level 7 gives round(8 × 6.25) = 50 and level
        // 15 gives 100. A device that is off always shows 0, whatever its level.
        seekBar.setProgress(dimValue);
    }

    /**
     * Pressing on stops the off button's animation before the owner's handler runs, and pressing
     * off does the reverse.
     */
    public final void setOnPressedListener(final View.OnClickListener onClickListener) {
        onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                offButton.stopAnimation();
                onClickListener.onClick(v);
            }
        });
    }

    public final void setOffPressedListener(final View.OnClickListener onClickListener) {
        offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onButton.stopAnimation();
                onClickListener.onClick(v);
            }
        });
    }

    public final void setOnSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int i, final boolean b) {
                // Formats the progress as a percentage, so 42 shows as "42%". Locale.US keeps the
                // digits ASCII whatever the device locale is.
                percentTextView.setText(String.format(Locale.US, "%d%%", i));
                onSeekBarChangeListener.onProgressChanged(seekBar, i, b);
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                percentTextView.setVisibility(View.VISIBLE);
                onSeekBarChangeListener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // convert the slider percentage back to a dim level
                final boolean isOn = Math.round(seekBar.getProgress() * ((maximumDimLevel + 1) / 100.f)) > 0;
                // This reverses the mapping. With max 15, progress 3 gives round(0.48) = 0, which
                // means off, and progress 4 gives round(0.64) = 1, which means on. The lowest few
                // percent of the slider therefore count as off.
                if (isOn) {
                    onButton.startAnimation();
                    offButton.stopAnimation();
                } else {
                    onButton.stopAnimation();
                    offButton.startAnimation();
                }
                // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
                // between drags.
                percentTextView.setVisibility(View.INVISIBLE);
                // The owner is told only after the buttons are updated, so its handler sees the
                // new on or off animation already started.
                onSeekBarChangeListener.onStopTrackingTouch(seekBar);
            }
        });
    }
}
