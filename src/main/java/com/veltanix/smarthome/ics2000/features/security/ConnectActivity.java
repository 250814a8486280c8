/*
 * Hosts the connect dialog for one device on a transparent activity and hands over to the naming
 * step once the dialog reports the device connected. onCreate reads the device and connect option
 * from saved state, or from the launching intent on a first start. It adds the dialog only if none
 * with its tag exists, so recreation does not stack a second one.
 */
package com.veltanix.smarthome.ics2000.features.security;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.veltanix.smarthome.commons.activities.ThemeType;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.fragments.dialogs.ConnectDialogFragment;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.utils.Extras;

/**
 * Wrapper for {@link ConnectDialogFragment}
 */
public class ConnectActivity extends TraceableActivity implements ConnectDialogFragment.Callback {

    private Device device;

    @Override
    public ThemeType getThemeType() {
        return ThemeType.TRANSPARENT;
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);

        Bundle bundle;
        if (saved != null) {
            bundle = saved;
        } else {
            bundle = getIntent().getExtras();
        }

        if (bundle == null) {
            Toast.makeText(this, "Missing arguments", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        device = (Device) bundle.getSerializable(Extras.EXTRA_DEVICE);
        ConnectOption method = (ConnectOption) bundle.getSerializable(Extras.EXTRA_LEARN_METHOD);

        final FragmentManager fragments = getSupportFragmentManager();
        // After recreation the fragment manager restores the dialog, so the tag lookup finds it
        // and the option read from the saved bundle is not needed.
        if (null == fragments.findFragmentByTag(ConnectDialogFragment.TAG)) {
            ConnectDialogFragment dialog = ConnectDialogFragment.newInstance(device, method);
            fragments.beginTransaction().add(dialog, ConnectDialogFragment.TAG).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(Extras.EXTRA_DEVICE, device);
    }

    @Override
    public void onDeviceConnected() {
        if (isFinishing()) {
            return;
        }
        final Intent intent = new Intent(this, NameDeviceActivity.class);
        // The forward flag sends NameDeviceActivity's result straight to the activity that started
        // this one, which finishes right afterwards.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra(Extras.EXTRA_DEVICE, this.device);
        startActivity(intent);
        finish();
    }

    @Override
    public void onConnectCancelled() {
        // Zero transition resources suppress the closing animation of this transparent activity.
        onBackPressed();
        overridePendingTransition(0, 0);
    }
}
