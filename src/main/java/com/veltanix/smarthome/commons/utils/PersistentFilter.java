/*
 * Wraps another log filter and stores its category switches in the private SharedPreferences file
 * "logging_preferences". At construction, each category with a stored key overrides the wrapped
 * filter's setting. After that, filter calls go to the wrapped filter, and setEnabled updates both
 * it and the stored value.
 */
package com.veltanix.smarthome.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltanix.smarthome.ApplicationContext;

/** Wraps a Filter to load (populate) category values via SharedPreferences. All updates to categories will be stored
 * with SharedPreferences for the next application run.
 * <p/>
 * Only categories which exist in SharedPreferences will be loaded with stored values.
 */
public class PersistentFilter implements Log.Filter {

    private static volatile PersistentFilter instance;

    private Log.Filter cache;
    private SharedPreferences preferences;

    /**
     * Only the first call's arguments are used; later calls return the existing instance and
     * ignore the filter and context passed in.
     */
    public static PersistentFilter getInstance(Log.Filter filter, ApplicationContext applicationContext) {
        if (instance == null) {
            synchronized (PersistentFilter.class) {
                if (instance == null) {
                    instance = new PersistentFilter(filter, applicationContext);
                }
            }
        }
        return instance;
    }

    private PersistentFilter(Log.Filter filter, ApplicationContext applicationContext) {
        this.cache = filter;
        this.preferences = applicationContext.getSharedPreferences("logging_preferences", Context.MODE_PRIVATE);
        initFilters();
    }

    private void initFilters() {
        for (Log.Category category : Log.Category.values()) {
            String key = getKey(category);
            // Categories without a stored key keep the wrapped filter's current setting.
            if (preferences.contains(key)) {
                boolean enabled = preferences.getBoolean(key, false);
                cache.setEnabled(category, enabled);
            }
        }
        // Tagged only with ALWAYS_LOG, so whether it prints depends on that one category in Log's
        // current filter.
        Log.d("Logging filters " + cache, Log.Category.ALWAYS_LOG);
    }

    @Override
    public final boolean filter(Log.Category... categories) {
        return cache.filter(categories);
    }

    @Override
    public final void setEnabled(Log.Category category, boolean enabled) {
        cache.setEnabled(category, enabled);
        preferences.edit().putBoolean(getKey(category), enabled).apply();
    }

    private static String getKey(Log.Category category) {
        // Keys use the numeric ID, not the name: RULES (7 << 4 = 112) becomes "filter112". So
        // renaming a category keeps its stored setting, but changing its ID loses it.
        return "filter" + category.ID;
    }
}
