/*
 * Lists Observable view models in a RecyclerView, one inflated row per model. While a row is
 * bound, its root view is registered as an observer of its model. When the row is recycled, that
 * registration is removed. The items field is package-visible and read as it is, and a null list
 * shows no rows.
 */
package com.veltanix.smarthome.ics2000.features.rule.modify;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Observable;

import java.util.List;

public final class ConditionEditAdapter extends RecyclerView.Adapter {

	List<? extends Observable> items;

	@Override public final int getItemCount() {
		return items == null ? 0 : items.size();
	}

	private Observable getItem(int position) {
		return items.get(position);
	}

	@NonNull @Override
	public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_condition_edit, parent, false));
	}

	@Override public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		Observable viewModel = getItem(position);
		// Removing first means rebinding the same model to this view leaves a single registration
		// rather than two.
		viewModel.removeObserver(viewHolder.view);
		viewModel.addObserver(viewHolder.view);
		// Remembered so onViewRecycled can detach from this exact model.
		viewHolder.observable = viewModel;
	}

	@Override public final void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
		ViewHolder viewHolder = (ViewHolder) holder;
		super.onViewRecycled(viewHolder);

		// The view model bound last is kept on the holder, so its observer is removed even when the
		// item is no longer in the adapter.
		if (viewHolder.observable != null) {
			viewHolder.observable.removeObserver(viewHolder.view);
			viewHolder.observable = null;
		}
	}

	/**
	 * The root view is the object registered with the model, and observable is null while the
	 * holder is unbound.
	 */
	static final class ViewHolder extends RecyclerView.ViewHolder {

		View view;
		Observable observable;

		ViewHolder(View view) {
			super(view);
			this.view = view;
		}
	}
}
