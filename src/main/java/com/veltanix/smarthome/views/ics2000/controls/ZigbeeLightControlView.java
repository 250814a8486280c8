/*
 * Renders one Zigbee light or light group as a card, redrawing all its widgets from the latest
 * Entity that EventBus delivers on the main thread. The host wires user actions through the
 * set...Listener methods. Each wrapper first updates the on/off selection locally and then calls
 * the host's listener, so the buttons reflect a press before the next Entity arrives. The stored
 * entity is shared between the event handler and the slider wrapper, which uses its dimmer range
 * to decide whether a slider position means on or off.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.components.ColorControlComponent;
import com.veltanix.smarthome.commons.models.components.ColorEffects;
import com.veltanix.smarthome.commons.models.components.ColorPointer;
import com.veltanix.smarthome.commons.models.components.ColorTemperatureControlComponent;
import com.veltanix.smarthome.commons.models.components.DimmerComponent;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.models.components.ZigbeeComponent;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.utils.color.ColorTemperature;
import com.veltanix.smarthome.commons.utils.color.Colors;
import com.veltanix.smarthome.commons.views.widgets.ColorRingView;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ZigbeeLightControlView extends LinearLayout {

    /**
     * Latest entity from the event handler; null until the first event, in which case the slider
     * wrapper treats raw progress as the dim level.
     */
    @Nullable
    private Entity entity;

    private TextView stateTextView;
    private TextView titleTextView;
    private ImageView iconView;
    private SeekBar seekBar;
    private ColorRingView colorRingView;
    private ImageButton onButton;
    private ImageButton offButton;
    private TextView percentTextView;
    private View dimControlLayout;

    public ZigbeeLightControlView(Context context) {
        super(context);
        // Inflates the layout into this view before the lookups; each id below must exist in that
        // layout, or the field stays null and the first event fails.
        inflate(getContext(), R.layout.control_zigbee_light_view, this);

        iconView = (ImageView) findViewById(android.support.v4.R.id.icon);
        titleTextView = (TextView) findViewById(R.id.name);
        stateTextView = (TextView) findViewById(R.id.state);
        colorRingView = (ColorRingView) findViewById(R.id.color);
        onButton = (ImageButton) findViewById(R.id.on);
        offButton = (ImageButton) findViewById(R.id.off);
        seekBar = (SeekBar) findViewById(R.id.dimmer_slider);
        percentTextView = (TextView) findViewById(R.id.percent);
        dimControlLayout = findViewById(R.id.dimmer_controls);
    }

    /**
     * Sticky subscription: once registered with EventBus, the most recently posted Entity is
     * delivered at once, so the card fills in without waiting for a new update.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull Entity entity) {
        this.entity = entity;

        iconView.setImageResource(entity.getIcon());
        titleTextView.setText(entity.getName());

        boolean isZigbeeDisconnected = entity.has(ZigbeeComponent.class)
                && entity.get(ZigbeeComponent.class).isDisconnected().isTrue();
        stateTextView.setVisibility(isZigbeeDisconnected ? View.VISIBLE : View.GONE);

        // A playing effect takes precedence over the normal color ring: the ring shows the fx
        // label in RGB mode, with black text on bright colors and white on dark ones so it stays
        // readable.
        boolean showRing = entity.has(ColorEffects.class) && entity.get(ColorEffects.class).isEffectPlaying();
        if (showRing) {
            int color = getCurrentColor(entity);

            colorRingView.setText(R.string.fx);
            colorRingView.setTextColor(Colors.isBrightColor(color) ? ContextCompat.getColor(getContext(), R.color.Black) : Color.WHITE);
            colorRingView.setRing(ColorRingView.Ring.RGB);
            colorRingView.setColor(color);
            colorRingView.setVisibility(View.VISIBLE);
        } else {
            // The ring appears only when a color pointer exists alongside temperature or full
            // color control; RGB lights get the RGB ring, temperature-only lights the temperature
            // ring.
            boolean canChangeColor = entity.has(ColorPointer.class)
                    && (entity.has(ColorTemperatureControlComponent.class) || entity.has(ColorControlComponent.class));
            if (canChangeColor) {
                ColorRingView.Ring ring = isRgbLight(entity)
                        ? ColorRingView.Ring.RGB
                        : ColorRingView.Ring.TEMPERATURE;
                int color = getCurrentColor(entity);

                colorRingView.setText("");
                colorRingView.setRing(ring);
                colorRingView.setColor(color);
                colorRingView.setVisibility(View.VISIBLE);
            } else {
                colorRingView.setVisibility(View.GONE);
            }
        }

        // On and off are read separately, so without a SwitchComponent neither button is selected.
        boolean isOnPressed = entity.has(SwitchComponent.class) && entity.get(SwitchComponent.class).isOn().isTrue();
        updateOnButton(isOnPressed);
        boolean isOffPressed = entity.has(SwitchComponent.class) && entity.get(SwitchComponent.class).isOff().isTrue();
        updateOffButton(isOffPressed);

        // Groups always get the dim controls even without a DimmerComponent, in which case the
        // slider is set to 0.
        boolean showSwitchControls = entity instanceof ZigbeeLightGroup || entity.has(DimmerComponent.class);
        if (showSwitchControls) {
            int dimLevel = entity.has(DimmerComponent.class) ? entity.get(DimmerComponent.class).getDimLevelInPercent() : 0;
            seekBar.setProgress(dimLevel);
            dimControlLayout.setVisibility(View.VISIBLE);
        } else {
            dimControlLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both components are required, so a light with ColorPointer but only temperature control
     * counts as a temperature light.
     */
    private static boolean isRgbLight(Entity entity) {
        return entity.has(ColorControlComponent.class) && entity.has(ColorPointer.class);
    }

    /**
     * With a ColorPointer, RGB lights return the pointer's ARGB color and other lights convert the
     * mired value of their temperature component to ARGB.
     */
    static private int getCurrentColor(Entity entity) {
        // Fallback color when the entity has no color pointer
        return entity.has(ColorPointer.class)
                ? isRgbLight(entity)
                ? entity.get(ColorPointer.class).getCurrentColorInArgb()
                : ColorTemperature.fromMiredTemperature(entity.get(ColorTemperatureControlComponent.class).getColorTemperature()).toArgb()
                : -2353;
    }

    private void updateOnButton(boolean isOnPressed) {
        onButton.setSelected(isOnPressed);
    }

    private void updateOffButton(boolean isOffPressed) {
        offButton.setSelected(isOffPressed);
    }

    /**
     * The on button is selected and the off button deselected before the host's listener runs;
     * that listener is called unconditionally, so it must be non-null.
     */
    public void setOnPressedListener(final View.OnClickListener onClickListener) {
        onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateOnButton(true);
                updateOffButton(false);
                onClickListener.onClick(view);
            }
        });
    }

    /**
     * Mirror of the on wrapper: off becomes selected and on deselected before delegating.
     */
    public void setOffPressedListener(final View.OnClickListener onClickListener) {
        offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateOnButton(false);
                updateOffButton(true);
                onClickListener.onClick(view);
            }
        });
    }

    public void setColorPressedListener(View.OnClickListener listener) {
        colorRingView.setOnClickListener(listener);
    }

    /**
     * Wraps the host's listener so the button state and the percentage label track the slider; the
     * host still receives the unscaled progress.
     */
    public void setOnSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the buttons, so setProgress from the event handler does
                // not flip them.
                if (fromUser) {
                    int dimLevel = progress;
                    if (entity != null && entity.has(DimmerComponent.class)) {
                        DimmerComponent dimmer = entity.get(DimmerComponent.class);
                        // Scales the percentage to the dimmer's steps to decide on or off: with
                        // max level 15, progress 50 gives round(50 × 0.16) = 8, which is on, while
                        // progress 1 gives round(0.16) = 0, so the off button is selected.
                        dimLevel = Math.round(progress * ((float) (dimmer.getMaxDimLevel() + 1) / 100f));
                    }

                    boolean isOn = dimLevel > 0;
                    updateOnButton(isOn);
                    updateOffButton(!isOn);
                }
                // The label follows every change, including programmatic ones, but it is visible
                // only while the user is dragging.
                percentTextView.setText(String.format(Locale.US, "%d%%", progress));

                onSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                percentTextView.setVisibility(VISIBLE);
                onSeekBarChangeListener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                percentTextView.setVisibility(INVISIBLE);
                onSeekBarChangeListener.onStopTrackingTouch(seekBar);
            }
        });
    }
}
