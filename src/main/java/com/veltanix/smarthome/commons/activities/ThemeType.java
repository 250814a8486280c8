/*
 * Names the kinds of screen style an activity can ask for; each custom theme maps every kind to a
 * style resource.
 */
package com.veltanix.smarthome.commons.activities;

public enum ThemeType {
    DEFAULT,
    FULLSCREEN,
    LOGIN,
    TRANSPARENT
}
