/*
 * Feeds a list of Area objects into an Android list, showing each area's name in a recycled
 * list_item row. Callers assign the public areas list and the optional callback directly, and a
 * tap on a row reports that row's Area through the callback.
 */
package com.veltanix.smarthome.commons.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Area;

import java.util.List;

public final class AreaAdapter extends BaseAdapter
{
	private final Context	context;

	/**
	 * May be left null, which getCount reports as an empty list.
	 */
	public List < Area >	areas;

	public Callback			callback;

	public AreaAdapter(Context context)
	{
		this.context = context;
	}

	public static interface Callback
	{
		void onAreaPressed(Area area);
	}

	@Override
	public int getCount()
	{
		if (areas == null)
		{
			return 0;
		}
		return areas.size();
	}

	@Override
	public Area getItem(int position)
	{
		return areas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = View.inflate(context, R.layout.list_item, null);
		}

		Area area = getItem(position);

		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(area.getName());

		// The listener is replaced on every bind, so a recycled row reports the position it is
		// currently showing.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps are ignored while no callback is set.
				if (callback != null)
				{
					callback.onAreaPressed(getItem(position));
				}
			}
		});
		return convertView;
	}
}
