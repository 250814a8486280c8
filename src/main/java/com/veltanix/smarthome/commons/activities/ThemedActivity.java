/*
 * Base activity that applies the current global theme. Its base context is wrapped by the active
 * strategy, and on creation its style is chosen from getThemeType.
 */
package com.veltanix.smarthome.commons.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ThemedActivity extends AppCompatActivity implements Themeable {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Themes.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Themes.style(this);

    }

    @Override
    public ThemeType getThemeType() {
        // Subclasses override this to request another style kind, such as FULLSCREEN.
        return ThemeType.DEFAULT;
    }
}
