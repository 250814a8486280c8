/*
 * Shows a vertical list of condition choice rows with dividers. The owner passes rows in through
 * setViewModels, and the adapter rebinds every row.
 */
package com.veltanix.smarthome.ics2000.features.rule.modify;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;
import com.veltanix.smarthome.commons.models.Observable;

import java.util.List;

public final class ConditionEditFragment extends DebuggableFragment {

    /**
     * Created with the fragment, so setViewModels works even before onViewCreated has attached the
     * adapter to the RecyclerView.
     */
    ConditionEditAdapter adapter = new ConditionEditAdapter();

    @Override final public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        return inflater.inflate(R.layout.recycler_view, container, false);
    }

    @Override final public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    final void setViewModels(List<? extends Observable> viewModels) {
        // Replaces the whole list and triggers a full rebind, with no per-item diffing.
        adapter.items = viewModels;
        adapter.notifyDataSetChanged();
    }
}
