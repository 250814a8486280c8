/*
 * Shows a device's connect title and introduction in an alert dialog whose positive button is
 * labelled with the chosen connect option, then starts ConnectActivity for the connection itself.
 * The device and option come from saved state or the launching intent, and both are saved again so
 * the dialog can be rebuilt after recreation. A RESULT_OK returned through the forwarded chain is
 * copied to this activity's result and the activity finishes. Other results keep it open.
 */
package com.veltanix.smarthome.ics2000.features.security;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.ThemeType;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.fragments.dialogs.AlertDialogFragment;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.utils.Extras;

/**
 * Wrapper for {@link AlertDialogFragment}, which will present the selected connect method to
 * the user.
 */
public class InstructionActivity extends TraceableActivity implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener {

    private Device device;
    private ConnectOption method;

    @Override
    public ThemeType getThemeType() {
        return ThemeType.TRANSPARENT;
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        switch (result) {
            case RESULT_OK:
                setResult(result, data);
                finish();
                break;
            default:
                setIntent(data);
        }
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
        method = (ConnectOption) bundle.getSerializable(Extras.EXTRA_LEARN_METHOD);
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
        DialogFragment fragment =
                (DialogFragment) fragmentManager.findFragmentByTag("SIMPLE_DIALOG");
        // The tag check keeps a restored dialog from being shown twice. device and method must
        // already be set by onCreate, since both are dereferenced here.
        if (fragment == null) {
            AlertDialogFragment.newInstance(
                    device.getConnectTitle(),
                    device.getConnectIntroduction(this),
                    method.name,
                    getString(R.string.back))
                    .show(fragmentManager, "SIMPLE_DIALOG");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pops the top entry of the platform fragment manager's back stack synchronously on every
        // pause, including when ConnectActivity is started.
        getFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Only the positive button continues; the negative button and any other value go back.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            final Intent intent = new Intent(this, ConnectActivity.class);
            intent.putExtra(Extras.EXTRA_DEVICE, device);
            intent.putExtra(Extras.EXTRA_LEARN_METHOD, method);
            startActivityForResult(intent, 50);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Zero transition resources suppress the closing animation.
        onBackPressed();
        overridePendingTransition(0, 0);
    }
}
