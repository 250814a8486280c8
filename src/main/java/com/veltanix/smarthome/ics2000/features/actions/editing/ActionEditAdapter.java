/*
 * Backs a list of editable actions. For each item it picks one of three row types from the model's
 * class, then builds or recycles that row through the ViewFactory keyed by the type. It registers
 * the row as an observer of its model and wires the row's delete and move-up buttons to the shared
 * Callback with the item's position. The owner must assign actions before the list asks for counts
 * or items.
 */
package com.veltanix.smarthome.ics2000.features.actions.editing;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltanix.smarthome.commons.adapters.ViewFactory;
import com.veltanix.smarthome.ics2000.features.actions.ActionViewModel;
import com.veltanix.smarthome.ics2000.features.actions.ColorActionViewModel;
import com.veltanix.smarthome.ics2000.features.actions.ColorEffectActionViewModel;

import java.util.List;

public final class ActionEditAdapter extends BaseAdapter {

	/**
	 * A no-op callback, so button presses before a real callback is assigned do nothing instead of
	 * failing on null.
	 */
	private static final Callback EMPTY = new Callback() {
		@Override
		public void onMoveUpPressed(int position) {}

		@Override
		public void onDeletePressed(int position) {}
	};

	/**
	 * getCount and getItem read this list directly, so it must be non-null whenever the list
	 * queries the adapter.
	 */
	public List<ActionViewModel> actions;
	/**
	 * The click listeners read this field when a button is pressed, not when the row is bound, so
	 * replacing the callback also affects rows that are already on screen.
	 */
	public Callback callback = EMPTY;
	private final Context context;
	private SparseArray<ViewFactory> viewFactories;

	public ActionEditAdapter(final Context context) {
		this.context = context;
		// Keys 0, 1 and 2 must match the values returned by getItemViewType, and getViewTypeCount
		// must match their number.
		viewFactories = new SparseArray<>(3);
		viewFactories.put(0, new ViewFactory() {

			@Override
			public final View createView(Context context) {
				return new ActionEditView(context);
			}

			@Override
			public final void updateView(View view, int position) {
				// updateView runs on every bind, so the listeners below are replaced each time and
				// a recycled row reports its current position.
				ActionEditView actionEditView = (ActionEditView) view;

				actionEditView.setOnDeleteClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						callback.onDeletePressed(position);
					}
				});

				actionEditView.setOnMoveUpClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						callback.onMoveUpPressed(position);
					}
				});
			}
		});

		viewFactories.put(1, new ViewFactory() {

			@Override
			public final View createView(Context context) {
				return new ColorActionEditView(context);
			}

			@Override
			public final void updateView(View view, int position) {
				ColorActionEditView colorActionEditView = (ColorActionEditView) view;

				colorActionEditView.setDeleteAction(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						callback.onDeletePressed(position);
					}
				});

				colorActionEditView.setUpAction(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						callback.onMoveUpPressed(position);
					}
				});
			}
		});

		viewFactories.put(2, new ViewFactory() {

			@Override
			public final View createView(Context context) {
				return new EffectActionEditView(context);
			}

			@Override
			public final void updateView(View view, int position) {
				EffectActionEditView effectActionEditView = (EffectActionEditView) view;

				effectActionEditView.setDeleteAction(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						callback.onDeletePressed(position);
					}
				});

				effectActionEditView.setUpAction(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						callback.onMoveUpPressed(position);
					}
				});
			}
		});
	}

	@Override
	public final int getItemViewType(int position) {
		ActionViewModel item = getItem(position);
		// The effect check comes first, so an item that passes both instanceof tests gets type 2.
		// For example, items [plain, color, effect] map to types 0, 1 and 2.
		if (item instanceof ColorEffectActionViewModel) {
			return 2;

		} else if (item instanceof ColorActionViewModel) {
			return 1;

		} else {
			return 0;
		}
	}

	@Override
	public final int getCount() {
		return actions.size();
	}

	@Override
	public final ActionViewModel getItem(int position) {
		return actions.get(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		final ViewFactory viewFactory = viewFactories.get(viewType);

		// A recycled row still observes the model it showed before, which is kept in its tag.
		// Removing that observer first stops the old model from overwriting a row that now shows
		// another item.
		if (convertView == null) {
			convertView = viewFactory.createView(context);

		} else {
			ActionViewModel oldViewModel = (ActionViewModel) convertView.getTag();
			oldViewModel.removeObserver(convertView);
		}

		ActionViewModel currentViewModel = getItem(position);

		// The tag stores the model that this row now observes, so the next recycle can unregister
		// it.
		currentViewModel.addObserver(convertView);
		convertView.setTag(currentViewModel);

		viewFactory.updateView(convertView, position);
		return convertView;
	}

	@Override
	public final long getItemId(int position) {
		// Ids are positions, so they change when items are moved up or deleted.
		return position;
	}

	@Override
	public final int getViewTypeCount() {
		// The list keeps a separate recycling pool for each type, so convertView always comes from
		// the factory for the requested type.
		return 3;
	}

	public interface Callback {

		void onMoveUpPressed(int position);
		void onDeletePressed(int position);
	}
}
