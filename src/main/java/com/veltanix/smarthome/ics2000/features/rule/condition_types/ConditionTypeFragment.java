/*
 * Hosts a vertical, divider-separated RecyclerView whose rows come from a ConditionTypeAdapter
 * that belongs to this fragment. Callers push a new item list through update, which hands the list
 * to the adapter and tells it to redraw. The adapter is created together with the fragment, so
 * update can be called before the view exists. The list then waits in the adapter until
 * onViewCreated attaches it.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types;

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

public class ConditionTypeFragment extends DebuggableFragment {
    /**
     * Created once per fragment instance and reattached each time the view is rebuilt, so the item
     * list survives view recreation.
     */
    private ConditionTypeAdapter adapter = new ConditionTypeAdapter();

    public ConditionTypeFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        // false means the list is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * The list reference is stored as given. Later changes to the same list appear only after
     * another update or notify call.
     */
    public final void update(List<? extends Observable> items) {
        this.adapter.items = items;
        this.adapter.notifyDataSetChanged();
    }
}
