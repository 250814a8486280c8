package com.veltanix.smarthome.ics2000.features.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.business.UpdateSetting;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Settings;
import com.veltanix.smarthome.commons.tasks.BaseTask;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.CustomActionBar;

import java.util.Locale;

/**
 * Edits the gateway's location as latitude and longitude, starting from the extras
 * EXTRA_LATITUDE and EXTRA_LONGITUDE when given. Done sends the location to the gateway.
 */
public class MapsActivity extends TraceableActivity implements CustomActionBar.ActionBarListener {

    private EditText latitudeText;
    private EditText longitudeText;

    @Override
    protected void onCreate(Bundle savedBundleState) {
        super.onCreate(savedBundleState);

        setContentView(R.layout.maps_view);

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);

        latitudeText = (EditText) findViewById(R.id.latitude);
        longitudeText = (EditText) findViewById(R.id.longitude);

        Bundle extras = getIntent().getExtras();
        if (savedBundleState == null && extras != null && extras.containsKey(Extras.EXTRA_LATITUDE)) {
            latitudeText.setText(String.format(Locale.US, "%.6f", extras.getDouble(Extras.EXTRA_LATITUDE)));
            longitudeText.setText(String.format(Locale.US, "%.6f", extras.getDouble(Extras.EXTRA_LONGITUDE)));
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("LOCATION_PICKER_FRAGMENT") == null) {
            fragmentManager.beginTransaction().replace(R.id.content, LocationPickerFragment.newInstance(), "LOCATION_PICKER_FRAGMENT").commit();
        }
    }

    @Override
    public void onDonePressed() {
        Double latitude = parse(latitudeText, 90);
        Double longitude = parse(longitudeText, 180);
        if (latitude == null || longitude == null) {
            return;
        }

        Location location = new Location("user");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        new UpdateLocationTask(this, location).execute();
    }

    /**
     * The number in the field, or null (with the field marked) when it is not a number within
     * -limit to limit.
     */
    private Double parse(EditText field, double limit) {
        try {
            double value = Double.parseDouble(field.getText().toString().trim());
            if (Math.abs(value) <= limit) {
                return value;
            }
        } catch (NumberFormatException e) {
            // marked below
        }
        field.setError(getString(R.string.location_invalid));
        return null;
    }

    @Override
    public void onAddPressed() {
    }

    @Override
    public void onEditPressed() {
    }

    @Override
    public void onWarningPressed() {
    }

    private final class UpdateLocationTask extends BaseTask<Void, Void> {

        private final Location location;

        public UpdateLocationTask(Activity activity, Location location) {
            super(activity);
            this.location = location;

            ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
            dialog.setTitle(R.string.updating_location);
            dialog.setMessage(getContext().getString(R.string.please_wait));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            setDialog(dialog);
        }

        @Override
        protected final Integer call() throws Exception {
            Settings patch = new Settings();
            patch.location = location;
            new UpdateSetting(patch).execute();

            Gateway gateway = ApplicationContext.getInstance().getSmartHomeContext().gateway;
            gateway.settings.location = location;
            gateway.post(gateway);

            return 200;
        }

        @Override
        protected final void onSuccess() {
            super.onSuccess();

            MapsActivity.this.setResult(RESULT_OK);
            MapsActivity.this.onBackPressed();
        }
    }
}
