/*
 * Lists Device objects as DeviceView rows showing each device's icon and name and the name of its
 * area. The public devices list starts empty, so the adapter reports no rows until a caller
 * assigns a list. Views are recycled and fully rewritten through update on each bind.
 */
package com.veltanix.smarthome.commons.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.views.ics2000.controls.DeviceView;

import java.util.Collections;
import java.util.List;

public final class DeviceAdapter extends BaseAdapter
{
	private Context		    context;

	public List< Device >	devices	= Collections.emptyList();

	public DeviceAdapter(Context context)
	{
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return devices.size();
	}

	private Device getDevice(int position)
	{
		return devices.get(position);
	}

	@Override
	public Object getItem(int position)
	{
		return getDevice(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		DeviceView deviceView;

		if (convertView == null)
		{
			deviceView = new DeviceView(context);
		}
		else
		{
			deviceView = (DeviceView) convertView;
		}

		Device device = getDevice(position);

		Area area = device.area;
		// A device with no area shows an empty area label instead of failing.
		String areaName = area == null ? "" : area.getName();

		deviceView.update(device.getIcon(), device.getName(), areaName);
		return deviceView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		// BaseAdapter's default builds dropdown rows through getView, so these rows look the same
		// as the normal ones. The only difference is the white background added on top.
		View view = super.getDropDownView(position, convertView, parent);
		view.setBackgroundColor(Color.WHITE);
		return view;
	}
}
