/*
 * Receives hue and saturation picks with a transition time, or mired temperature picks.
 */
package com.veltanix.smarthome.ics2000.features.devices.color_control;

public interface ColorControlCallback {
    void onRgbColorTouched(float hue, float saturation, int transitionTime);
    void onTemperatureColorTouched(float miredColorTemperature);
}
