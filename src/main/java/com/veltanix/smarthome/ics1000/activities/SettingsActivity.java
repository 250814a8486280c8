package com.veltanix.smarthome.ics1000.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.ics1000.models.Home;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Settings of the older gateway line: the home's location and time zone and the energy meter's
 * impulses per kWh are sent to the gateway, the electricity rate is kept for the energy screen,
 * the home can be saved to the cloud, and the theme screen is one tap away.
 */
public class SettingsActivity extends TraceableActivity {

    /** Time zone offsets offered, in whole hours from GMT. */
    private static final int FIRST_OFFSET = -12;
    private static final int LAST_OFFSET = 14;

    private LightwaveRFController controller;

    private EditText latitudeEditText;
    private EditText longitudeEditText;
    private Spinner timezoneSpinner;
    private EditText impulsesEditText;
    private EditText rateEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ics1000_settings_view);

        controller = ((ApplicationContext) getApplicationContext()).getLightwave();
        final Home home = controller.home.home;

        ((TextView) findViewById(R.id.screen_title)).setText(R.string.settings);

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        // Like the help screen, the back button shows only when the caller asks for it.
        backButton.setVisibility(getIntent().getBooleanExtra("back", false) ? View.VISIBLE : View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        latitudeEditText = (EditText) findViewById(R.id.latitude);
        longitudeEditText = (EditText) findViewById(R.id.longitude);
        latitudeEditText.setText(String.format(Locale.US, "%.2f", home.location.latitude));
        longitudeEditText.setText(String.format(Locale.US, "%.2f", home.location.longitude));
        ((Button) findViewById(R.id.set_location_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                double latitude;
                double longitude;
                try {
                    latitude = Double.parseDouble(latitudeEditText.getText().toString().trim().replace(',', '.'));
                    longitude = Double.parseDouble(longitudeEditText.getText().toString().trim().replace(',', '.'));
                } catch (NumberFormatException e) {
                    Dialogs.createAlertDialog(R.string.error, R.string.failed_to_parse_data, SettingsActivity.this).show();
                    return;
                }
                home.location.latitude = latitude;
                home.location.longitude = longitude;
                controller.gateway.getMessageTransmitter().setLocation(latitude, longitude);
                Toast.makeText(SettingsActivity.this, R.string.ics1000_save_to_cloud_reminder, Toast.LENGTH_LONG).show();
            }
        });

        ArrayAdapter<String> offsets = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        for (int offset = FIRST_OFFSET; offset <= LAST_OFFSET; offset++) {
            offsets.add(String.format(Locale.US, "GMT%+d", offset));
        }
        offsets.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timezoneSpinner = (Spinner) findViewById(R.id.timezone_spinner);
        timezoneSpinner.setAdapter(offsets);
        int currentOffset = home.location.timezone.getRawOffset() / 3600000;
        timezoneSpinner.setSelection(Math.max(0, Math.min(currentOffset - FIRST_OFFSET, LAST_OFFSET - FIRST_OFFSET)));
        ((Button) findViewById(R.id.set_timezone_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                int offset = timezoneSpinner.getSelectedItemPosition() + FIRST_OFFSET;
                home.location.timezone = TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", offset));
                controller.gateway.getMessageTransmitter().setTimezone(offset);
                Toast.makeText(SettingsActivity.this, R.string.ics1000_save_to_cloud_reminder, Toast.LENGTH_LONG).show();
            }
        });

        impulsesEditText = (EditText) findViewById(R.id.impulses);
        rateEditText = (EditText) findViewById(R.id.electricity_rate);
        impulsesEditText.setText(String.valueOf(home.impulsesPerKwh));
        rateEditText.setText(String.format(Locale.US, "%.2f", home.electricityRate));
        ((Button) findViewById(R.id.set_energy_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                int impulsesPerKwh;
                double electricityRate;
                try {
                    impulsesPerKwh = Integer.parseInt(impulsesEditText.getText().toString().trim());
                    electricityRate = Double.parseDouble(rateEditText.getText().toString().trim().replace(',', '.'));
                } catch (NumberFormatException e) {
                    Dialogs.createAlertDialog(R.string.error, R.string.failed_to_parse_data, SettingsActivity.this).show();
                    return;
                }
                controller.home.setElectricityRate(electricityRate);
                controller.home.setImpulsesPerKwh(impulsesPerKwh);
                controller.gateway.getMessageTransmitter().setImpulsesPerKwh(impulsesPerKwh);
                Toast.makeText(SettingsActivity.this, R.string.ics1000_save_to_cloud_reminder, Toast.LENGTH_LONG).show();
            }
        });

        ((Button) findViewById(R.id.save_to_cloud_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                new SaveToCloudTask().execute();
            }
        });

        ((Button) findViewById(R.id.themes_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, ThemesActivity.class));
            }
        });
    }

    /**
     * Keeps the home on the phone and uploads it; the upload is network I/O and runs off the UI
     * thread.
     */
    private final class SaveToCloudTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected final void onPreExecute() {
            controller.data.save(controller.account);
            progressDialog = Dialogs.createProgressDialog(SettingsActivity.this);
            progressDialog.setTitle("");
            progressDialog.setMessage(getString(R.string.saving_settings));
            progressDialog.show();
        }

        @Override
        protected final Void doInBackground(Void... params) {
            controller.cloud.sync();
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            if (!isFinishing()) progressDialog.dismiss();
        }
    }
}
