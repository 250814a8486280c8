/*
 * Binds Area objects to editable AreaEditView rows that offer rename, delete, move-up and move-to
 * actions, each forwarded to the callback with the row position. Every bound row is registered as
 * an observer of its Area and tagged with it. When a row is recycled, it is first unregistered
 * from its old Area and then attached to the new one. Callers set the public areas list and
 * callback directly.
 */
package com.veltanix.smarthome.commons.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.views.ics2000.AreaEditView;

import java.util.List;

public final class AreaEditAdapter extends BaseAdapter
{
	private final Context	context;

	/**
	 * Must be set before the list asks for its count, since getCount reads its size without a null
	 * check.
	 */
	public List< Area >		areas;

	public Callback			callback;

	public AreaEditAdapter(Context context)
	{
		this.context = context;
	}

	public static interface Callback
	{
		void onMoveUpPressed(int position);

		void onMoveToPressed(int position);

		void onNameChanged(int position, Editable s);

		void onDeletePressed(int position);
	}

	@Override
	public int getCount()
	{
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
		AreaEditView areaView;

		if (convertView == null)
		{
			areaView = new AreaEditView(context);
		}
		else
		{
			// A recycled view still carries the Area it last showed in its tag. Removing that
			// observer first keeps the old Area from pushing updates into a row that now shows
			// another.
			areaView = (AreaEditView) convertView;

			Area area = (Area) areaView.getTag();
			area.removeObserver(areaView);
		}

		// A new watcher is set on every bind so that the reported position matches the row's
		// current content.
		areaView.setTextWatcher(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// do nothing
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// do nothing
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Reports the edited text with the row position rather than the Area, so the
				// callback has to resolve it against its own list.
				if (callback != null)
				{
					callback.onNameChanged(position, s);
				}
			}
		});

		areaView.setDeleteAction(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (callback != null)
				{
					callback.onDeletePressed(position);
				}
			}
		});

		// The first row has nothing above it, so its up button is hidden. INVISIBLE still keeps
		// the button's space, so the row layout matches the other rows.
		if (position == 0)
		{
			areaView.upButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			areaView.upButton.setVisibility(View.VISIBLE);
			areaView.setUpButton(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (callback != null)
					{
						callback.onMoveUpPressed(position);
					}
				}
			});
		}

		areaView.setMoveToAction(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (callback != null)
				{
					callback.onMoveToPressed(position);
				}
			}
		});

		// The observer registration and the tag must stay paired, because the recycling branch
		// above uses the tag to find the Area to unregister from.
		Area area = getItem(position);
		area.addObserver(areaView);
		areaView.setTag(area);

		return areaView;
	}
}
