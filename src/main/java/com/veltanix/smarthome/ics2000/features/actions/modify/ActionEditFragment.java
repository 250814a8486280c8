/*
 * Shows the action editor's single view model in a vertical RecyclerView through an
 * ActionEditAdapter.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;
import com.veltanix.smarthome.commons.models.Observable;

import java.util.Collections;

public final class ActionEditFragment extends DebuggableFragment {

    /**
     * Created with the fragment rather than with its view, so showViewModel can store items before
     * onViewCreated attaches the adapter. The activity calls showViewModel straight after an
     * asynchronous commit.
     */
    ActionEditAdapter adapter = new ActionEditAdapter();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);
    }

    public void showViewModel(Observable viewModel) {
        // The list always holds exactly one model, and each call replaces the previous one.
        adapter.items = Collections.singletonList(viewModel);
        adapter.notifyDataSetChanged();
    }
}
