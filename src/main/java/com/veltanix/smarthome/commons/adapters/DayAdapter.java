/*
 * Lists the values from Day.getValues as checkable dropdown rows. Each row is styled with a white
 * background and a themed check mark only when its view is first inflated.
 */
package com.veltanix.smarthome.commons.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.veltanix.smarthome.commons.models.time.Day;
import com.veltanix.smarthome.commons.utils.Resources;

import java.util.List;

public final class DayAdapter extends BaseAdapter
{
	private final Context	context;
	private final List<Day>	days;

	public DayAdapter(Context context)
	{
		this.context = context;
		this.days = Day.getValues();
	}

	@Override
	public int getCount()
	{
		return days.size();
	}

	private Day getDay(int position)
	{
		// Out-of-range positions yield null instead of throwing, and getItem passes that null on
		// to its caller.
		if (position < 0 || position >= days.size())
		{
			return null;
		}

		return days.get(position);
	}

	@Override
	public Object getItem(int position)
	{
		return getDay(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		CheckedTextView dayView;

		if (convertView == null)
		{
			// Inflating with the parent but with attachToRoot false gives the row the parent's
			// layout params. It does not add the row to the parent, which the list does itself.
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);

			dayView = (CheckedTextView) convertView;
			// Styling is applied only to new views, and recycled views keep it.
			dayView.setBackgroundColor(Color.WHITE);
			dayView.setCheckMarkDrawable(Resources.getThemedResource(context));
		}
		else
		{
			dayView = (CheckedTextView) convertView;
		}

		Day day = getDay(position);
		dayView.setText(day.name);

		return dayView;
	}
}
