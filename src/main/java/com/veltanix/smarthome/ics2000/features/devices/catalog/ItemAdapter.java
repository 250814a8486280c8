/*
 * Shows a flat list of catalog entries and reports taps through Callback, drawing categories,
 * product items and section headers each with its own view factory. getItemViewType maps each
 * entry to a type id by the first class in viewTypes it is assignable to. getView uses that id to
 * pick the factory that creates or rewires the row. Each row view observes the entry it shows and
 * keeps that entry in its tag, so a recycled view is detached from its old entry before it is
 * rebound. Callers set items and callback directly on the fields.
 */
package com.veltanix.smarthome.ics2000.features.devices.catalog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltanix.smarthome.commons.adapters.ViewFactory;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.SectionHeader;
import com.veltanix.smarthome.commons.utils.Classes;
import com.veltanix.smarthome.views.ics2000.SectionHeaderView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ItemAdapter extends BaseAdapter {
	/**
	 * Insertion order sets the match priority in getItemViewType: Category first, then Item, then
	 * SectionHeader. The ids 0 to 2 stay below getViewTypeCount, as BaseAdapter requires.
	 */
	private final Map<Class, Integer> viewTypes = new LinkedHashMap<>(3);
	Callback callback;
	List<Observable> items;

	{
		viewTypes.put(Category.class, 1);
		viewTypes.put(Item.class, 0);
		viewTypes.put(SectionHeader.class, 2);
	}

	/**
	 * Factories are keyed by the same ids as viewTypes: 0 for items, 1 for categories and 2 for
	 * headers.
	 */
	private final Map<Integer, ViewFactory> factories = new HashMap<>();
	private final Context context;

	ItemAdapter(Context context) {
		this.context = context;

		factories.put(0, new ViewFactory() {
			@Override
			public final void updateView(View view, final int position) {
				// The listener reads the entry at the bound position only when the row is tapped,
				// and it does nothing while callback is null.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View view) {
						if (callback != null) {
							Item item = (Item) getItem(position);
							callback.onItemPressed(item);
						}
					}
				});
			}

			@Override
			public final View createView(Context context) {
				ItemView view = new ItemView(context);
				// Product rows hide the arrow, while category rows keep it and force their icon
				// visible.
				view.arrow.setVisibility(View.GONE);
				return view;
			}
		});

		factories.put(1, new ViewFactory() {
			@Override
			public final void updateView(View view, final int position) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View view) {
						if (callback != null) {
							Category category = (Category) getItem(position);
							callback.onCategoryPressed(category);
						}
					}
				});
			}

			@Override
			public final View createView(Context context) {
				ItemView view = new ItemView(context);
				view.icon.setVisibility(View.VISIBLE);
				return view;
			}
		});

		factories.put(2, new ViewFactory() {
			@Override
			public final void updateView(View view, int position) { }

			@Override
			public final View createView(Context context) {
				return new SectionHeaderView(context);
			}
		});
	}

	@Override
	public final int getItemViewType(int position) {
		Observable item = getItem(position);

		// The first assignable class wins, so an entry matching more than one class gets the
		// earliest id in viewTypes.
		for (Class c : viewTypes.keySet()) {
			if (Classes.isAssignableFrom(item, c)) {
				return viewTypes.get(c);
			}
		}
		return -1;
	}

	@Override
	public final int getCount() {
		// A null list counts as empty, so the list can show before items are assigned.
		if (items == null) {
			return 0;
		}

		return items.size();
	}

	@Override
	public final Observable getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final int getViewTypeCount() {
		return viewTypes.size();
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		ViewFactory factory = factories.get(viewType);

		if (convertView == null) {
			convertView = factory.createView(context);
		} else {
			// A recycled view still observes the entry it showed before; dropping that observer
			// stops the old entry from updating a row that now shows another entry.
			Observable observable = (Observable) convertView.getTag();
			observable.removeObserver(convertView);
		}
		factory.updateView(convertView, position);

		Observable observable = getItem(position);
		// The new entry is both observed and stored in the tag, so the next recycle can find it
		// and detach it.
		observable.addObserver(convertView);
		convertView.setTag(observable);
		return convertView;
	}

	public interface Callback {
		void onItemPressed(Item item);

		void onCategoryPressed(Category category);
	}
}
