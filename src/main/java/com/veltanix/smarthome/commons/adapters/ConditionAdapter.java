/*
 * Binds ConditionViewModel entries to ConditionView rows, and update swaps in a new list and
 * triggers a redraw. Whether rows show a check box follows the choice mode of the ListView that
 * hosts them.
 */
package com.veltanix.smarthome.commons.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.veltanix.smarthome.ics2000.features.rule.ConditionView;
import com.veltanix.smarthome.ics2000.features.rule.ConditionViewModel;

import java.util.List;

public class ConditionAdapter extends BaseAdapter {

	private final Context        context;
	private       List<ConditionViewModel> conditions;

	public ConditionAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Must be called before the list is shown, because conditions starts null and getCount reads
	 * its size.
	 */
	public final void update(List<ConditionViewModel> conditions) {
		this.conditions = conditions;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return conditions.size();
	}

	@Override
	public final ConditionViewModel getItem(int position) {
		return conditions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ConditionView conditionView;

		if (convertView == null) {
			conditionView = new ConditionView(context);
			// The parent is cast to ListView, so this adapter only works inside one. The check box
			// is decided once, when the view is created, so a recycled view keeps the setting it
			// was built with.
			ListView lv = (ListView) parent;
			conditionView.setCheckBoxVisible(lv.getChoiceMode() != ListView.CHOICE_MODE_NONE);
		} else {
			conditionView = (ConditionView) convertView;
		}
		conditionView.update(getItem(position));
		return conditionView;
	}

	/**
	 * With one view type, every recycled view passed to getView was made here as a ConditionView,
	 * which the cast in getView relies on.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}
}
