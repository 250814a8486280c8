/*
 * Holds two text fields for the coordinates and a location picker fragment that is added only
 * once. On first creation the fields are filled from the intent extras. Done checks both fields
 * through parse and, only when both are valid, starts an UpdateGatewaySettingTask whose apply sets
 * the location, first in the patch that is sent and then in the gateway's cached settings.
 */
package com.veltanix.smarthome.ics2000.features.settings;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.Settings;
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
        // Only the first creation fills the fields, because after recreation the EditTexts restore
        // the user's own text and this would overwrite it. Only the latitude key is checked, so a
        // missing longitude is read as Bundle's default 0.0. For example, 52.3702 is shown as
        // "52.370200".
        if (savedBundleState == null && extras != null && extras.containsKey(Extras.EXTRA_LATITUDE)) {
            // Locale.US keeps a dot as the decimal separator, so Double.parseDouble in parse can
            // read the text back.
            latitudeText.setText(String.format(Locale.US, "%.6f", extras.getDouble(Extras.EXTRA_LATITUDE)));
            longitudeText.setText(String.format(Locale.US, "%.6f", extras.getDouble(Extras.EXTRA_LONGITUDE)));
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the tagged picker, and this check keeps a
        // second one from being added.
        if (fragmentManager.findFragmentByTag("LOCATION_PICKER_FRAGMENT") == null) {
            fragmentManager.beginTransaction().replace(R.id.content, LocationPickerFragment.newInstance(), "LOCATION_PICKER_FRAGMENT").commit();
        }
    }

    @Override
    public void onDonePressed() {
        // Both fields are parsed before the null check, so a bad latitude and a bad longitude are
        // both marked in one press.
        Double latitude = parse(latitudeText, 90);
        Double longitude = parse(longitudeText, 180);
        if (latitude == null || longitude == null) {
            return;
        }

        final Location location = new Location("user");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The location is final so the anonymous task can capture it. apply runs twice on the same
        // object, once for the patch and once for the gateway's settings.
        new UpdateGatewaySettingTask(this, R.string.updating_location) {
            @Override
            void apply(Settings settings) {
                settings.location = location;
            }
        }.execute();
    }

    /**
     * The number in the field, or null (with the field marked) when it is not a number within
     * -limit to limit.
     */
    private Double parse(EditText field, double limit) {
        try {
            double value = Double.parseDouble(field.getText().toString().trim());
            // Latitude uses a limit of 90 and longitude a limit of 180. "-91" gives 91 > 90 and
            // falls through to the error. NaN fails the comparison, and empty or non-numeric text
            // throws, so both of those are marked too.
            if (Math.abs(value) <= limit) {
                return value;
            }
        } catch (NumberFormatException e) {
            // marked below
        }
        field.setError(getString(R.string.location_invalid));
        return null;
    }

    /**
     * The action button is hidden and these presses need no handling.
     */
    @Override
    public void onAddPressed() {
    }

    @Override
    public void onEditPressed() {
    }

    @Override
    public void onWarningPressed() {
    }
}
