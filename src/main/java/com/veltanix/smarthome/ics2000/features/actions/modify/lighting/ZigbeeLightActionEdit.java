/*
 * Edits the action for a Zigbee light by choosing among on, off, dim and effect actions. It also
 * works out what the picker's color ring should show. The ring's text, type, color and visibility
 * all depend on whether the current action is the effect action and on which color components the
 * light has.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.lighting;

import android.support.v4.content.ContextCompat;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.components.ColorControlComponent;
import com.veltanix.smarthome.commons.models.components.ColorPointer;
import com.veltanix.smarthome.commons.models.components.ColorTemperatureControlComponent;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.views.widgets.ColorRingView;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionEditViewModel;

public class ZigbeeLightActionEdit extends ActionEditViewModel {

    private Action on;
    private Action off;
    Action dim;
    private Action effect;

    boolean isDimmer;
    String name;
    private ZigbeeLight light;

    public boolean isOn() {
        return on.equals(action);
    }

    public boolean isOff() {
        return off.equals(action);
    }

    final int getDimPercent() {
        // The dim value is used directly as the percent, and the picker writes slider progress
        // straight into it.
        return (int) dim.value;
    }

    public void onOnClicked() {
        setAction(on);
    }

    public void onOffClicked() {
        setAction(off);
    }

    public void onStopDimming() {
        setAction(dim);
    }

    public String getColorRingText() {
        return isPlayingEffect() ? ApplicationContext.getInstance().getString(R.string.fx) : "";
    }

    public ColorRingView.Ring getColorRingType() {
        // A running effect always uses the RGB ring. Otherwise lights with a color control
        // component get RGB and the others get the temperature ring.
        return isPlayingEffect() || isRgbLight() ? ColorRingView.Ring.RGB : ColorRingView.Ring.TEMPERATURE;
    }

    public int getRingColor() {
        if (isPlayingEffect()) {
            return ContextCompat.getColor(ApplicationContext.getInstance(), R.color.White);
        } else {
            // Uses a fixed ARGB value when the light has no ColorPointer.
            return light.has(ColorPointer.class) ? light.get(ColorPointer.class).getCurrentColorInArgb() : -2353;
        }
    }

    public boolean isColorRingVisible() {
        return isPlayingEffect() || light.has(ColorTemperatureControlComponent.class) || isRgbLight();
    }

    private boolean isPlayingEffect() {
        // Only the index is compared, so any action with the effect's index counts, whatever its
        // value. A non-Action implementation never counts.
        return action instanceof Action && effect.index == ((Action) action).index;
    }

    private boolean isRgbLight() {
        return light.has(ColorControlComponent.class);
    }
}
