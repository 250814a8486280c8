/*
 * Shows a transparent activity whose only content is a confirm dialog introducing siren pairing
 * for a device. Confirming launches ConnectActivity with the device and learn method, while
 * cancelling or declining goes back. The device and method come from the launch extras or, after
 * recreation, from the saved state, and they are written back in onSaveInstanceState. A successful
 * result from ConnectActivity is passed on to this activity's caller, and the activity then
 * finishes.
 */
package com.veltanix.smarthome.ics2000.features.security;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.ThemeType;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.fragments.dialogs.AlertDialogFragment;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.utils.Extras;

public class SirenInstructionActivity extends TraceableActivity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
	private Device device;
	private ConnectOption method;
	
	@Override
	public ThemeType getThemeType() {
		return ThemeType.TRANSPARENT;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK ends this screen; any other result keeps it open with the returned intent
		// stored as the activity's intent.
		if (resultCode == Activity.RESULT_OK) {
			setResult(resultCode, intent);
			finish();
		}
		else {
			setIntent(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// Saved state takes priority over the launch extras, so a recreated activity keeps the
		// values it had.
		Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		if (bundle != null) {
			device = (Device) bundle.getSerializable(Extras.EXTRA_DEVICE);
			method = (ConnectOption) bundle.getSerializable(Extras.EXTRA_LEARN_METHOD);
		}
		else {
			Toast.makeText(this, "Missing arguments", Toast.LENGTH_LONG).show();
			finish();
		}
	}
		
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(Extras.EXTRA_DEVICE, device);
		outState.putSerializable(Extras.EXTRA_LEARN_METHOD, method);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag("SIMPLE_DIALOG");
		
		// The tag check stops a second dialog from being added when the activity resumes while the
		// first is still attached.
		if (fragment == null) {
			String title = getString(R.string.connect_siren);
			String message = device.getConnectIntroduction(this);
			// The positive button is labelled with the connect option's name, and a positive click
			// starts the connector with that same option.
			String yesButton = method.name;
			String noButton = getString(R.string.cancel);
			
			fragmentManager.beginTransaction()
				.add(AlertDialogFragment.newInstance(title, message, yesButton, noButton), "SIMPLE_DIALOG")
				.commit();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		getFragmentManager().popBackStackImmediate();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Start the connector
			Intent intent = new Intent(this, ConnectActivity.class);
			intent.putExtra(Extras.EXTRA_DEVICE, device);
			intent.putExtra(Extras.EXTRA_LEARN_METHOD, method);
			// Started for result so that onActivityResult can forward a successful connect to this
			// activity's caller.
			startActivityForResult(intent, 50);
		} else {
			onBackPressed();
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		onBackPressed();
		overridePendingTransition(0, 0); // Prevent from showing animation
	}
}
