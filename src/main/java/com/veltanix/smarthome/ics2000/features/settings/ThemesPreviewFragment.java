/*
 * Inflates the preview layout and labels it with Themes.getTheme(). Because ThemesActivity
 * recreates itself after each selection, this view is inflated again and shows the newly chosen
 * theme.
 */
package com.veltanix.smarthome.ics2000.features.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.Themes;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;

/**
 * Shows the current theme's name above a few sample controls, drawn in the host's theme.
 */
public final class ThemesPreviewFragment extends DebuggableFragment {

    public static ThemesPreviewFragment newInstance() {
        return new ThemesPreviewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.themes_preview_view, container, false);

        TextView name = (TextView) view.findViewById(R.id.name);
        // The label is the theme's toString().
        name.setText(Themes.getTheme().toString());

        return view;
    }
}
