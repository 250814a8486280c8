/*
 * Shows effect view models as a vertical list with dividers by giving one EffectAdapter, created
 * with the fragment, to the RecyclerView in the recycler_view layout; callers fill the public
 * adapter's viewModels.
 */
package com.veltanix.smarthome.ics2000.features.effects;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;

public final class EffectsFragment extends DebuggableFragment {

	//region Fields

	// TODO Can we inject this?
	public EffectAdapter adapter = new EffectAdapter();

	//endregion

	//region Overrides

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.recycler_view, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);

		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
		recyclerView.addItemDecoration(dividerItemDecoration);

		// The adapter field is built once per fragment, so if the view is recreated, the new
		// RecyclerView gets the same adapter and the view models it already holds.
		recyclerView.setAdapter(this.adapter);
	}

	//endregion
}
