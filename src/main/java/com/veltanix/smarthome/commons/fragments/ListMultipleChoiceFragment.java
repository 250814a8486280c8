/*
 * A list fragment whose ListView lets the user check several rows at once.
 */
package com.veltanix.smarthome.commons.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public final class ListMultipleChoiceFragment extends DebuggableListFragment {
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This is set after super so the ListView already exists; getListView throws if the view
        // has not been created.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }
}
