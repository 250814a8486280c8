package com.veltanix.smarthome.commons.models.settings;

import android.content.Context;

import com.veltanix.smarthome.commons.models.SimpleObservable;

import java.io.Serializable;

public class Setting extends SimpleObservable implements Serializable {

    /**
     * The title of the config setting
     */
    public int title;

    /**
     * The summary of the config setting
     */
    private int summary;

    /**
     * The summary text of the config setting. This field should be used only if the {@link #summary} is 0
     */
    private String summaryText;

    public boolean clickable;

    /**
     * Tells if this setting is enabled  or not
     */
    private boolean disabled;

    /**
     * Constructor which creates a config settings item
     *
     * @param title     the title of the setting
     */
    public Setting(int title) {
        this.title = title;

        // With summary at 0, getSummary falls back to summaryText, which is null until a summary
        // is set.
        this.summary = 0;
    }

    /**
     * Constructor which creates a config settings item with a summary text
     *
     * @param title       the title of the setting
     * @param summaryText the summary text of the setting
     */
    public Setting(int title, String summaryText) {
        this.title = title;
        // summary keeps its default 0 here, so getSummary returns this text.
        this.summaryText = summaryText;
    }

    /**
     * Returns the summary of the settings item
     *
     * @return the summary of the settings item
     */
    public final String getSummary(Context context) {
        // Only a positive id counts as a resource; 0 or a negative id returns summaryText, which
        // may be null.
        return summary > 0 ? context.getString(this.summary) : summaryText;
    }

    /**
     * Sets the summary of the settings item from an integer defined in the resources
     *
     * @param summary reference id for the summary in the resources
     */
    public final void setSummary(int summary) {
        this.summary = summary;
        // Each setter clears the other source, so only the last summary set is shown;
        // setSummary(0) makes getSummary return null.
        summaryText = null;
    }

    /**
     * Sets the summary of the settings item from a string
     *
     * @param summary the string for the summary of the settings item
     */
    public final void setSummary(String summary) {
        this.summary = 0;
        summaryText = summary;
    }

    /**
     * Returns if the setting item is enabled
     *
     * @return {@code true} if the setting item is enabled, {@code false} otherwise
     */
    public final boolean isEnabled() {
        return !disabled;
    }

    /**
     * Enables/disables the setting item
     *
     * @param enable {@code true} to enable the setting item, {@code false} otherwise
     */
    public final void setEnabled(boolean enable) {
        disabled = !enable;
    }

    /**
     * Makes the settings item visible/invisible
     *
     * @param visible whether the view should be visible (true) or invisible (false)
     */
    public final void setVisible(boolean visible) {
        // Writes the same flag as setEnabled: hiding a setting also makes isEnabled false, and
        // whichever of the two is called last wins.
        disabled = !visible;
    }

}
