package com.veltanix.smarthome.ics2000.features.effects;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Observable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks a row layout from the exact runtime class of each view model and binds each row by making
 * its view an observer of that model.
 */
public final class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {

	//region Fields

	private Map<Class, Integer> viewTypes = new LinkedHashMap<>();
	public List<Observable> viewModels; // TODO Change to private

	//endregion

	//region RecyclerView.Adapter<ViewHolder> Overrides

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		Observable viewModel = this.getItem(position);
		// Removing first keeps a holder that is bound again to the same model from being
		// registered twice.
		viewModel.removeObserver(holder.view);
		viewModel.addObserver(holder.view);
		holder.viewModel = viewModel;
	}

	@Override
	public void onViewRecycled(ViewHolder holder) {
		super.onViewRecycled(holder);
		if (holder.viewModel != null) {
			// The observer is detached from the model the holder was last bound to, whether or
			// not the holder still maps to a position.
			holder.viewModel.removeObserver(holder.view);
			holder.viewModel = null;
		}
	}

//endregion

	//region Constructor

	EffectAdapter() {
		super();
		viewTypes.put(ColorLoopViewModel.class, View_Color_Loop);
		viewTypes.put(DiscoViewModel.class, View_Disco);
	}

	//endregion

	//region RecyclerView.Adapter<ViewHolder> Overrides

	@Override
	public int getItemViewType(int position) {
		Observable item = getItem(position);
		Integer viewType = this.viewTypes.get(item.getClass());
		// Lookup is by exact class, so a subclass or an unregistered model gets NO_VIEW.
		return viewType == null ? NO_VIEW : viewType;
	}

	@Override
	public int getItemCount() {
		// A null list is shown as an empty list.
		return this.viewModels == null ? 0 : this.viewModels.size();
	}

	//endregion

	//region Methods

	private Observable getItem(int position) {
		return this.viewModels.get(position);
	}

	//endregion

	//region Constants

	private static final int View_Disco = 0;
	private static final int View_Color_Loop = 1;

	private static final int NO_VIEW = -1;

	//endregion

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		switch (viewType) {

			case View_Color_Loop : {
				View view = inflater.inflate(R.layout.view_effect_color_loop, parent, false);
				return new ViewHolder(view);
			}

			case View_Disco :
			// NO_VIEW and any other unknown type fall back to the disco layout.
			default : {
				View view = inflater.inflate(R.layout.view_effect_disco, parent, false);
				return new ViewHolder(view);
			}
		}
	}

	static final class ViewHolder extends RecyclerView.ViewHolder {

		//region Fields

		View view;
		Observable viewModel;

		//endregion

		//region Constructor

		ViewHolder(View view) {
			super(view);
			this.view = view;
		}

		//endregion

	}
}
