package com.veltanix.smarthome.ics2000.features.settings;

import android.content.Intent;
import android.os.Bundle;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.Theme;
import com.veltanix.smarthome.commons.activities.Themes;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.SharedData;
import com.veltanix.smarthome.ics2000.features.MainTabbedActivity;
import com.veltanix.smarthome.views.CustomActionBar;

/**
 * Picks the app theme. A chosen theme is applied at once for preview; Back restores the theme the
 * screen opened with, and Done stores the choice and restarts the main screen on its settings tab.
 */
public class ThemesActivity extends TraceableActivity implements ThemesFragment.Callback, CustomActionBar.ActionBarListener {
    private Theme original;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);

        // A selection recreates this screen; the saved state keeps the theme from first opening.
        if (savedInstanceState == null) {
            original = Themes.getTheme();
        } else {
            original = (Theme) savedInstanceState.getSerializable("theme");
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, ThemesFragment.newInstance())
                .replace(R.id.preview, ThemesPreviewFragment.newInstance())
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("theme", original);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (Themes.getTheme() != original) {
            Themes.setTheme(original);
        }
    }

    @Override
    public final void onThemeSelected(Theme theme) {
        Themes.setTheme(theme);
        recreate();
    }

    @Override
    public final void onDonePressed() {
        Theme current = Themes.getTheme();
        if (current != original) {
            new SharedData(this).setTheme(current);

            // Every screen is recreated in the new theme, as after the high contrast switch.
            Intent intent = new Intent(this, MainTabbedActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Extras.EXTRA_TAB_TO_OPEN, "settings");
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    public final void onAddPressed() {
    }

    @Override
    public final void onEditPressed() {
    }

    @Override
    public final void onWarningPressed() {
    }
}
