/*
 * Lets the user preview and pick a theme, keeping the theme that was active when the screen first
 * opened in original. Each selection applies the theme app-wide and recreates the activity so it
 * shows at once. Back restores original. Done saves the current theme and rebuilds the task stack
 * so the earlier screens are recreated with it.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.Theme;
import com.veltanix.smarthome.commons.activities.Themes;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.SharedData;
import com.veltanix.smarthome.ics2000.features.settings.ThemesFragment;
import com.veltanix.smarthome.ics2000.features.settings.ThemesPreviewFragment;
import com.veltanix.smarthome.views.CustomActionBar;

public class ThemesActivity extends TraceableActivity implements ThemesFragment.Callback, CustomActionBar.ActionBarListener {
    /**
     * This is the theme from when the screen first opened; it is compared by reference with
     * Themes.getTheme().
     */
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

        // The current theme is captured only on a fresh start. After the recreate() that each
        // selection triggers, saved state supplies the first theme; without this, original would
        // become the just-selected theme and Back could not revert.
        if (savedInstanceState == null)
            original = Themes.getTheme();
        else
            original = (Theme) savedInstanceState.getSerializable("theme");

        final ThemesFragment fragment = ThemesFragment.newInstance();
        final ThemesPreviewFragment previewFragment = ThemesPreviewFragment.newInstance();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .replace(R.id.preview, previewFragment)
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

        // Back reverts only when a different theme instance is active.
        if (Themes.getTheme() != original)
            Themes.setTheme(original);
    }

    @Override
    public final void onThemeSelected(final Theme theme) {
        Themes.setTheme(theme);
        // The activity is recreated so the selected theme is applied; onSaveInstanceState carries
        // original across the recreation.
        recreate();
    }

    @Override
    public final void onAddPressed() {

    }

    @Override public final void onDonePressed() {
        Theme current = Themes.getTheme();
        // When the theme did not change, nothing is saved and the screen simply closes.
        if (current != original) { // An easy check to see if we need to do something
            new SharedData(this).setTheme(current);

            Intent intent = new Intent(this, LightWaveRFActivity.class);
            // CLEAR_TASK together with NEW_TASK drops the existing stack so every screen is
            // rebuilt with the new theme. The builder starts the main screen on its "more" tab and
            // puts SettingsActivity on top of it, so the user lands back in settings.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(Extras.EXTRA_TAB_TO_OPEN, "more");
            TaskStackBuilder.create(this)
                    .addNextIntent(intent)
                    .addNextIntent(new Intent(this, SettingsActivity.class))
                    .startActivities();
        } else
            finish();
    }

    @Override
    public final void onEditPressed() {

    }

    @Override
    public final void onWarningPressed() {

    }
}
