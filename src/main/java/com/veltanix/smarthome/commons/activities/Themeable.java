/*
 * Lets an activity report which ThemeType it needs, so a theme strategy can pick the matching
 * style.
 */
package com.veltanix.smarthome.commons.activities;

public interface Themeable {

    ThemeType getThemeType();
}
