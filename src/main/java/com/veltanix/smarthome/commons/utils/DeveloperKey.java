package com.veltanix.smarthome.commons.utils;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;

/**
 * Holds the Google API key read from the string resources.
 */
public final class DeveloperKey
{
    /**
     * Read once when the class loads, so ApplicationContext must already exist before first use.
     */
    public static final String DEVELOPER_KEY = ApplicationContext.getInstance().getString(R.string.google_api_key);
}
