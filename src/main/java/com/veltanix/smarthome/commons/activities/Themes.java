/*
 * Keeps the app-wide current theme and the strategy that applies it in one private instance,
 * guarded by the Themes class lock. setTheme swaps in the strategy mapped to a Theme and
 * initialises it. wrap and style then delegate to that strategy when an activity attaches its
 * context and when it is created. Until setTheme is first called, a no-op static strategy is
 * active, so activities keep their unmodified context and style. Custom strategies map each
 * ThemeType to a style resource and can install a Calligraphy font configuration.
 */
package com.veltanix.smarthome.commons.activities;

import android.app.Activity;
import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.Log;

import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public final class Themes {

    /**
     * Created during class initialisation, so the constructor builds every strategy exactly once.
     */
    private static final Themes instance = new Themes();

    public static Theme getTheme() {
        synchronized (Themes.class) {
            return instance.theme;
        }
    }

    /**
     * theme must be non-null: every Theme constant has a strategy in the map, but a null key finds
     * no strategy and init cannot run. Activities already created keep the context and style they
     * got; only later ones see the new strategy.
     */
    public static void setTheme(Theme theme) {
        synchronized (Themes.class) {
            instance.theme = theme;
            instance.strategy = instance.map.get(theme);
            // init runs on every switch, so a font theme sets Calligraphy's default configuration
            // before wrap uses it.
            instance.strategy.init();
        }
    }

    public static Context wrap(Context context) {
        synchronized (Themes.class) {
            return instance.strategy.wrap(context);
        }
    }

    public static <T extends Activity & Themeable> void style(T activity) {
        synchronized (Themes.class) {
            instance.strategy.style(activity);
        }
    }

    /**
     * Starts in the static theme with its own no-op strategy instance, separate from the one
     * stored in the map.
     */
    private Theme theme = Theme.STATIC;
    private Strategy strategy = new StaticThemeStrategy();
    private final Map<Theme, Strategy> map;

    private Themes() {
        CustomThemeStrategy androidTheme = new CustomThemeStrategy();
        androidTheme.put(ThemeType.DEFAULT, R.style.AppTheme);
        androidTheme.put(ThemeType.FULLSCREEN, R.style.AppTheme_FullScreen);
        androidTheme.put(ThemeType.LOGIN, R.style.AppTheme_Login);
        androidTheme.put(ThemeType.TRANSPARENT, R.style.AppTheme_Transparent);

        CustomThemeStrategy smartHomeFlameTheme = new CustomThemeStrategy();
        smartHomeFlameTheme.config = new CalligraphyConfig.Builder()
                .setFontAttrId(R.attr.fontPath)
                .setDefaultFontPath("fonts/OpenSans-Regular.ttf")
                .build();
        smartHomeFlameTheme.put(ThemeType.DEFAULT, R.style.AppTheme_Flame);
        smartHomeFlameTheme.put(ThemeType.FULLSCREEN, R.style.AppTheme_Flame_FullScreen);
        smartHomeFlameTheme.put(ThemeType.LOGIN, R.style.AppTheme_Flame_Login);
        smartHomeFlameTheme.put(ThemeType.TRANSPARENT, R.style.AppTheme_Flame_Transparent);

        CustomThemeStrategy highContrastTheme = new CustomThemeStrategy();
        highContrastTheme.config = new CalligraphyConfig.Builder()
                .setFontAttrId(R.attr.fontPath)
                .setDefaultFontPath("fonts/OpenSans-Regular.ttf")
                .build();

        // The high-contrast theme reuses the plain Android styles. It differs from ANDROID_LIGHT
        // only by adding the Calligraphy font configuration.
        highContrastTheme.put(ThemeType.DEFAULT, R.style.AppTheme);
        highContrastTheme.put(ThemeType.FULLSCREEN, R.style.AppTheme_FullScreen);
        highContrastTheme.put(ThemeType.LOGIN, R.style.AppTheme_Login);
        highContrastTheme.put(ThemeType.TRANSPARENT, R.style.AppTheme_Transparent);

        map = new HashMap<>();
        map.put(Theme.STATIC, new StaticThemeStrategy());
        map.put(Theme.ANDROID_LIGHT, androidTheme);
        map.put(Theme.SMART_HOME_FLAME, smartHomeFlameTheme);
        map.put(Theme.SMART_HOME_FLAME_CONTRAST, highContrastTheme);
    }

    /**
     * Strategy backed by a ThemeType-to-style table and an optional Calligraphy configuration.
     */
    private  static final class CustomThemeStrategy implements Strategy {

        CalligraphyConfig config;
        private Map<ThemeType, Integer> themes = new HashMap<>(ThemeType.values().length);

        public final void put(ThemeType type, Integer resId) {
            themes.put(type, resId);
        }

        @Override
        public final void init() {
            if (config != null) {
                // Installs the configuration as Calligraphy's default. A theme without a
                // configuration leaves any earlier default in place.
                CalligraphyConfig.initDefault(config);
            }
        }

        @Override
        public final Context wrap(Context context) {
            if (config == null) {
                return context;
            }
            // The wrapper is not given this object's config; it relies on the default installed in
            // init, so init must have run first.
            return CalligraphyContextWrapper.wrap(context);
        }

        @Override
        public final <T extends Activity & Themeable> void style(T activity) {
            ThemeType theme = activity.getThemeType();
            // A missing type logs a warning and leaves the activity on whatever theme it already
            // had.
            Integer resource = themes.get(theme);
            if (resource == null) {
                Log.w(theme + " is not defined in current theme!");
                return;
            }
            activity.setTheme(resource);
        }
    }

    /**
     * Does nothing at any step: no font setup, no context wrapping and no style change.
     */
    private static final class StaticThemeStrategy implements Strategy {

        @Override
        public final void init() {
        }

        @Override
        public final Context wrap(Context context) {
            return context;
        }

        @Override
        public final <T extends Activity & Themeable> void style(T activity) {
        }
    }

    /**
     * Themes calls init on each theme switch, wrap from attachBaseContext and style from onCreate.
     */
    interface Strategy {

        void init();

        Context wrap(Context context);

        <T extends Activity & Themeable> void style(T activity);

    }
}
