/*
 * Drives a Zigbee power meter control with an icon, a name, an offline label, on and off buttons
 * and a brightness slider. The on/off state is shown through the buttons' selected state. The
 * slider block appears only for devices that have a dimmer component. Sticky PowerMeter events set
 * everything from the device. Button presses and user drags select the matching button at once,
 * before the owner's handler runs, so the row reacts without waiting for the next event. The
 * slider works in 0–100 percent against a fixed device scale of 255.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.zigbee.PowerMeter;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class PowerMeterControlView extends LinearLayout {

    private PowerMeter device;
    private ImageView iconView;
    private TextView titleTextView;
    private TextView stateTextView;

    private ImageButton onButton;
    private ImageButton offButton;

    private SeekBar seekBar;
    private TextView percentTextView;
    private View dimControlLayout;

    public PowerMeterControlView(Context context) {
        super(context);
        // The layout is the Zigbee light layout, which holds the on and off buttons and the
        // dimmer_controls block looked up below.
        inflate(getContext(), R.layout.control_zigbee_light_view, this);

        iconView = (ImageView) findViewById(android.support.v4.R.id.icon);
        titleTextView = (TextView) findViewById(R.id.name);
        stateTextView = (TextView) findViewById(R.id.state);
        onButton = (ImageButton) findViewById(R.id.on);
        offButton = (ImageButton) findViewById(R.id.off);
        seekBar = (SeekBar) this.findViewById(R.id.dimmer_slider);
        percentTextView = (TextView) findViewById(R.id.percent);
        dimControlLayout = this.findViewById(R.id.dimmer_controls);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PowerMeter device) {
        this.device = device;
        iconView.setImageResource(device.getIcon());
        titleTextView.setText(device.getName());
        // The offline label is shown only while the device reports offline; otherwise GONE removes
        // it from the layout.
        stateTextView.setVisibility(device.isOffline() ? VISIBLE : GONE);
        // The two buttons are set from separate sources, isOn and the value of state 3, so nothing
        // here forces them to be opposites.
        updateOnButton(device.isOn());
        updateOffButton(PowerMeter.VALUE_OFF.equals(device.getState(3)));
        // Unlike the dimmer view, this ignores whether the device is on. Level 127 gives round(128
        // × 100/255) = 50, level 254 gives 100, and level 0 gives 0.
        int dimValue = Math.round((device.getLevel() + 1) * (100.f / 255));
        seekBar.setProgress(dimValue);

        // Meters without a dimmer component hide the block with GONE, which also frees its space.
        dimControlLayout.setVisibility(device.has(PowerMeter.DimmerComponentImpl.class) ? VISIBLE : GONE);
    }

    /**
     * The selected state is this row's only on/off feedback. These helpers keep each button's
     * update in one place.
     */
    private void updateOnButton(boolean isSelected) {
        onButton.setSelected(isSelected);
    }

    private void updateOffButton(boolean isSelected) {
        offButton.setSelected(isSelected);
    }

    public void setOnPressedListener(final View.OnClickListener onClickListener) {
        onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are selected before the owner's handler runs, so the row changes at
                // once even if the device update comes later.
                updateOnButton(true);
                updateOffButton(false);
                onClickListener.onClick(v);
            }
        });
    }

    public void setOffPressedListener(final View.OnClickListener onClickListener) {
        offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateOnButton(false);
                updateOffButton(true);
                onClickListener.onClick(v);
            }
        });
    }

    public void setOnSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int dimLevel, boolean b) {
                // The setProgress call in the event handler arrives with b false, so it never
                // overrides the button state that the event has just set.
                if (b) {
                    // if seekbar change is done by user, update the on/off buttons
                    boolean isOn = Math.round(seekBar.getProgress() * (255 / 100.f)) > 0;
                    // The slider maps to 0–255, so progress 1 gives round(2.55) = 3. Any non-zero
                    // position therefore counts as on, and only 0 counts as off.
                    updateOnButton(isOn);
                    updateOffButton(!isOn);
                }
                // dimLevel here is the slider progress in percent, so 42 shows as "42%".
                percentTextView.setText(String.format(Locale.US, "%d%%", dimLevel));
                onSeekBarChangeListener.onProgressChanged(seekBar, dimLevel, b);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                percentTextView.setVisibility(View.VISIBLE);
                onSeekBarChangeListener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // INVISIBLE keeps the label's space, so the layout does not jump after a drag.
                percentTextView.setVisibility(View.INVISIBLE);
                onSeekBarChangeListener.onStopTrackingTouch(seekBar);
            }
        });
    }
}
