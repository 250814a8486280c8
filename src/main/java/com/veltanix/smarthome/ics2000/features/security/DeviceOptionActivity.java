/*
 * Lets the user pick one device from a list passed in the extras, starts the instruction step for
 * it, and passes a successful result back to its own caller. The list is restored from saved state
 * when present and saved again on each save. On every resume it is turned into a single-choice
 * dialog unless that dialog is already showing. Cancelling, the negative button and back all end
 * with RESULT_CANCELED. A RESULT_OK from the chain started here is copied into this activity's
 * result before it finishes.
 */
package com.veltanix.smarthome.ics2000.features.security;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.ThemeType;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.fragments.dialogs.SingleListDialogFragment;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.utils.Extras;

import java.io.Serializable;
import java.util.List;

/**
 * Enable user to select a device type
 */
public class DeviceOptionActivity extends TraceableActivity implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener {

    private List<Device> devices;

    @Override
    public ThemeType getThemeType() {
        return ThemeType.TRANSPARENT;
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Only RESULT_OK ends this step. Any other result keeps the activity open with the
        // returned data as its intent, and the next onResume shows the list again if its dialog is
        // gone.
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
            finish();
            return;
        }

        devices = (List<Device>) bundle.getSerializable(Extras.EXTRA_DEVICE_TYPE);
        if (devices == null || devices.isEmpty()) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(Extras.EXTRA_DEVICE_TYPE, (Serializable) devices);
    }

    @Override
    protected void onResume() {
        super.onResume();

        CharSequence[] items = new CharSequence[devices.size()];
        for (int index = 0; index < devices.size(); index++) {
            items[index] = devices.get(index).getName();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag("SINGLE_LIST_DIALOG");
        if (fragment == null) {
            SingleListDialogFragment.newInstance(
                    getString(R.string.select_type),
                    getString(R.string.back),
                    items)
                    .show(getSupportFragmentManager(), "SINGLE_LIST_DIALOG");
        }
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // An index within the list picks a device and uses its first connect option, so every
        // listed device needs at least one. The negative button arrives as a negative which value
        // and cancels.
        if (which >= 0 && which < devices.size()) {
            final Device device = devices.get(which);
            final Intent intent = new Intent(this, InstructionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra(Extras.EXTRA_DEVICE, device);
            intent.putExtra(Extras.EXTRA_LEARN_METHOD, device.getConnectOptions().get(0));
            startActivityForResult(intent, 50);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            onCancel(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Set before super so the caller sees a cancellation even when back is pressed directly.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
