/*
 * The adapter is built from Theme.values(), so each row position equals that theme's ordinal.
 * onViewCreated uses this to check the current theme. A tap on any other theme goes to the host's
 * onThemeSelected, which in ThemesActivity applies the theme and recreates the screen.
 */
package com.veltanix.smarthome.ics2000.features.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veltanix.smarthome.commons.activities.Theme;
import com.veltanix.smarthome.commons.activities.Themes;
import com.veltanix.smarthome.commons.fragments.DebuggableListFragment;

/**
 * Lists the app's themes with the current one checked. A tap reports the theme to the host when
 * it implements {@link Callback}.
 */
public final class ThemesFragment extends DebuggableListFragment {

    private Callback callback;

    public static ThemesFragment newInstance() {
        return new ThemesFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a host that is gone.
        callback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setListAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, Theme.values()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // This relies on the adapter holding the themes in values() order, so the ordinal is the
        // row position.
        listView.setItemChecked(Themes.getTheme().ordinal(), true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Theme theme = (Theme) l.getItemAtPosition(position);
        // A tap on the theme already in use does nothing, so the host is not recreated for no
        // change.
        if (callback != null && theme != Themes.getTheme()) {
            callback.onThemeSelected(theme);
        }
    }

    public interface Callback {
        void onThemeSelected(Theme theme);
    }
}
