/*
 * Shows the device list in a pull-to-refresh list fragment backed by a DeviceControlAdapter.
 * Callbacks implemented by the host context are captured in onAttach and handed to the adapter in
 * onCreate, which Android calls after onAttach. onCreateView prepares a footer view, and
 * onViewCreated installs the adapter.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.adapters.DeviceControlAdapter;
import com.veltanix.smarthome.commons.fragments.SwipeRefreshListFragment;
import com.veltanix.smarthome.commons.views.items.FooterView;

/**
 * Fragment view containing a list of devices.
 */
public final class DeviceControlFragment extends SwipeRefreshListFragment
{
	DeviceControlAdapter adapter;
	FooterView footerView;

	boolean showFooterView;

	private DeviceControlAdapter.ControlCallback controlCallback;
	private DeviceControlAdapter.ContextCallback contextCallback;

	public static DeviceControlFragment newInstance()
	{
		Bundle arguments = new Bundle();

		DeviceControlFragment fragment = new DeviceControlFragment();
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// Each interface is checked separately, so a host may implement either, both or neither,
		// and any callback it does not implement stays null.
		if (context instanceof DeviceControlAdapter.ContextCallback)
		{
			this.contextCallback = (DeviceControlAdapter.ContextCallback) context;
		}

		if (context instanceof DeviceControlAdapter.ControlCallback)
		{
			this.controlCallback = (DeviceControlAdapter.ControlCallback) context;
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		// Clearing these fields drops the fragment's references to the host, but the adapter's own
		// callback fields are not reset here.
		this.contextCallback = null;
		this.controlCallback = null;
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		this.adapter = new DeviceControlAdapter(getContext());
		if (this.contextCallback != null)
		{
			this.adapter.contextCallback = this.contextCallback;
		}
		if (this.controlCallback != null)
		{
			this.adapter.controlCallback = this.controlCallback;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		this.footerView = new FooterView(getContext(), R.string.pull_down_to_refresh_zigbee_devices);
		return super.onCreateView(inflater, container, bundle);
	}

	@Override
	public void onViewCreated(View view, Bundle bundle)
	{
		super.onViewCreated(view, bundle);
		getListView().setFooterDividersEnabled(false);

		// The adapter is set only when the list has none, so a recreated view keeps the adapter
		// already in place.
		if (getListAdapter() == null)
			setListAdapter(this.adapter);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}
}
