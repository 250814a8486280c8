/*
 * Reads a light's colour as HSV, hue, lightness or Yxy, and builds Action objects that set an HSV
 * or Yxy colour, the HSV one optionally with a transition time in milliseconds.
 */
package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.utils.color.Hsv;
import com.veltanix.smarthome.commons.utils.color.Yxy;

import java.io.Serializable;

public interface ColorControlComponent extends Serializable {

    Hsv getHsvColor();

    float getHue();
    float getLightness();
    Yxy getYxyColor();

    Action setColor(Hsv color);
    Action setColor(Yxy color);
    Action setColor(Hsv color, int transitionTimeMillis);
}
