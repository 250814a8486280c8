/*
 * Asks for a new name for a just-connected device, stores it through UpdateDevice and returns the
 * updated device with RESULT_OK. ConnectActivity starts it with the forward flag, so that result
 * reaches the instruction step and from there the device picker. The dialog's text is trimmed live
 * to a 111-byte UTF-8 limit, and onNameEntered checks the same limit again before saving.
 * Timeouts, cancels and errors simply go back.
 */
package com.veltanix.smarthome.ics2000.features.security;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.ThemeType;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.fragments.dialogs.NameDialogFragment;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.tasks.UpdateDevice;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.StandardCharsets;

/**
 * Wrapper for {@link NameDialogFragment}
 */
public class NameDeviceActivity extends TraceableActivity implements DialogInterface.OnCancelListener,
        NameDialogFragment.Callback {

    private Device device;

    @Override
    public ThemeType getThemeType() {
        return ThemeType.TRANSPARENT;
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        switch (result) {
            case RESULT_OK:
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                setIntent(data);
        }
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);

        final Intent intent = getIntent();
        if (saved != null) {
            // The whole extras bundle saved in onSaveInstanceState is merged back into the intent,
            // so the device is always read from the intent.
            intent.putExtras(saved.getBundle(Extras.EXTRA_BUNDLE));
        }

        device = (Device) intent.getSerializableExtra(Extras.EXTRA_DEVICE);

        // On recreation the fragment manager restores the name dialog, so it is created only on a
        // fresh start.
        if (saved == null) {
            NameDialogFragment.newInstance(
                    getString(R.string.name_your_device),
                    getString(R.string.name),
                    device.getName(),
                    getString(R.string.next),
                    getString(R.string.back))
                    .show(getSupportFragmentManager(), "NAME_DIALOG");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(Extras.EXTRA_BUNDLE, getIntent().getExtras());
    }

    @Override
    public void onNameEntered(String name) {
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "Please enter a name", Toast.LENGTH_LONG).show();
            return;
        }
        // Maximum name length in UTF-8 bytes.
        if (name.getBytes(StandardCharsets.UTF_8).length > 111) {
            // Example: 112 ASCII characters are 112 bytes and are rejected. 56 characters of é are
            // also 112 bytes, since each takes two.
            Toast.makeText(this, "Name too large", Toast.LENGTH_LONG).show();
            return;
        }
        // The name is set before the update is sent, so it stays on this in-memory device even if
        // the update fails.
        device.setName(name);
        new UpdateDevice(this, device) {

            @Override
            protected void onSuccess() {
                super.onSuccess();

                final Intent intent = NameDeviceActivity.this.getIntent();
                intent.putExtra(Extras.EXTRA_DEVICE, NameDeviceActivity.this.device);
                NameDeviceActivity.this.setResult(RESULT_OK, intent);
                NameDeviceActivity.this.finish();
            }

            @Override
            protected void onTimeout() {
                super.onTimeout();
                // No result is set on these paths, so the caller gets the default RESULT_CANCELED.
                NameDeviceActivity.this.onBackPressed();
            }

            @Override
            protected void onCancel() {
                super.onCancel();
                NameDeviceActivity.this.onBackPressed();
            }

            @Override
            protected void onError(Integer codeOrStringId) {
                super.onError(codeOrStringId);
                NameDeviceActivity.this.onBackPressed();
            }
        }.execute();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onBackPressed();
    }

    @Override
    public void onNameChanged(EditText view, Editable input) {
        int offset = input.length();
        boolean reset = false;
        // Trim trailing characters until the name fits in 111 UTF-8 bytes.
        while (111 < input.subSequence(0, offset).toString().getBytes(StandardCharsets.UTF_8).length) {
            // offsetByCodePoints steps back one whole code point, so a surrogate pair is removed
            // together. Example: 56 é characters make 112 bytes; one pass removes the last one,
            // leaving 110 bytes, and the loop stops.
            int from = Character.offsetByCodePoints(input, offset, -1);
            input.delete(from, offset);
            offset = from;
            reset = true;
        }
        // The text is reset only after trimming, so edits within the limit leave the view
        // untouched.
        if (reset) {
            Toast.makeText(this, R.string.text_limit_reached, Toast.LENGTH_LONG).show();
            view.setText(input);
        }
    }
}
