/*
 * Collects a name, an email, a four-digit password and a gateway MAC address, checks them, and
 * then sends the email and MAC to CodeActivity with request code 1. RegisterTask runs only when
 * that screen returns RESULT_OK. In the background it tries a cloud login. If no account comes
 * back, it builds, saves and syncs a new local account, and in both cases it then pushes the
 * account's events and active timers to the gateway. On completion the activity returns RESULT_OK
 * with a "force_login" action and the credentials. While it is alive, the activity stays
 * registered as a white-listing listener so gateway MAC updates refill the MAC field.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.ThemeType;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.views.input.CharacterInputFilter;
import com.veltanix.smarthome.commons.views.input.MacAddressWatcher;
import com.veltanix.smarthome.ics1000.controllers.AbstractGatewayController;
import com.veltanix.smarthome.ics1000.controllers.ICS1000CloudController;
import com.veltanix.smarthome.ics1000.controllers.WhiteListingListener;
import com.veltanix.smarthome.ics1000.models.Event;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.ics1000.models.LTimer;
import com.veltanix.smarthome.ics1000.models.LightwaveRFAccount;
import com.veltanix.smarthome.ics1000.utils.Ics1000Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class RegisterActivity extends TraceableActivity implements WhiteListingListener {
    @Override
    public final ThemeType getThemeType() {
        return ThemeType.LOGIN;
    }

    /**
     * These fields are set only after validation passes, and RegisterTask reads these fields
     * rather than the edit texts.
     */
    private String name;
    private String email;
    private String password;
    private String macAddress;

    private EditText nameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText macAddressEditText;

    private LightwaveRFController controller;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.create_account_ics1000_view);

        // The controller comes from the application context and outlives this activity, so the
        // contains check stops a second registration when onCreate runs again; onDestroy removes
        // the entry.
        controller = ((ApplicationContext) getApplicationContext()).getLightwave();
        final AbstractGatewayController gatewayController = controller.gateway;
        if (!gatewayController.whiteListingListeners.contains(this)) {
            gatewayController.whiteListingListeners.add(this);
        }

        nameEditText = (EditText) findViewById(R.id.name);
        emailEditText = (EditText) findViewById(R.id.email);
        passwordEditText = (EditText) findViewById(R.id.password);
        macAddressEditText = (EditText) findViewById(R.id.mac_address);
        macAddressEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The field is prefilled with a fixed nine-character prefix and the cursor is placed at
        // index 9, just after it, so typing continues after the prefix; validation later rejects
        // any address that does not start with it.
        macAddressEditText.setText("74:0A:BC:");
        // The visible-password variation without suggestions stops the keyboard from
        // autocorrecting or hiding the hex pairs.
        macAddressEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        macAddressEditText.setSelection(9);
        macAddressEditText.addTextChangedListener(new MacAddressWatcher(macAddressEditText));
        // Filters already on the field are copied first and the character filter is appended,
        // because setFilters replaces the whole array.
        List<InputFilter> filters = new ArrayList<>(Arrays.asList(macAddressEditText.getFilters()));
        // Only a colon and hex digits of either case can be typed.
        filters.add(new CharacterInputFilter(":0123456789ABCDEFabcdef", (byte) 0));
        macAddressEditText.setFilters(filters.toArray(new InputFilter[filters.size()]));

        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        backButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                onBackPressed();
            }
        });

        Button createAccountButton = (Button) findViewById(R.id.create_account_button);
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                String name = nameEditText.getText().toString();
                String email = emailEditText.getText().toString();
                String password = passwordEditText.getText().toString();
				String macAddress = macAddressEditText.getText().toString();
				// The checks run in order and stop at the first failure, showing one alert. For
				// example, an empty name with a malformed email reports only the missing name.
				boolean valid = false;
                if (name.isEmpty()) {
                    Dialogs.createAlertDialog(R.string.missing_name, R.string.please_enter_your_name, RegisterActivity.this).show();
                } else if (email.isEmpty()) {
                    Dialogs.createAlertDialog(R.string.missing_email_address, R.string.please_enter_your_email_address, RegisterActivity.this).show();
                } else if (!Account.EMAIL_REGEX.matcher(email).matches()) {
                    Dialogs.createAlertDialog(R.string.invalid_email_address, R.string.please_check_your_email_address, RegisterActivity.this).show();
                } else if (password.isEmpty()) {
                    Dialogs.createAlertDialog(R.string.missing_password, R.string.please_use_4_numbers_in_your_password, RegisterActivity.this).show();
                } else if (!Pattern.matches("^[0-9]{4}$", password)) {
                    Dialogs.createAlertDialog(R.string.invalid_password, R.string.please_use_4_numbers_in_your_password, RegisterActivity.this).show();
				} else if (!macAddress.matches("^([0-9A-Fa-f]{2}[:-]?){5}([0-9A-Fa-f]{2})$") || !macAddress.startsWith("74:0A:BC:")) {
					Dialogs.createAlertDialog(R.string.error, R.string.ics1000_registration_enter_mac, RegisterActivity.this).show();
				} else {
					valid = true;
				}
                if (valid) {
                    RegisterActivity.this.name = nameEditText.getText().toString();
                    RegisterActivity.this.email = emailEditText.getText().toString();
                    RegisterActivity.this.password = passwordEditText.getText().toString();
					RegisterActivity.this.macAddress = macAddressEditText.getText().toString();
                    // The email and MAC go to CodeActivity under keys that contain spaces; its
                    // result comes back through onActivityResult with request code 1.
                    Intent intent = new Intent(RegisterActivity.this, CodeActivity.class);
                    intent.putExtra("email address", RegisterActivity.this.email);
                    intent.putExtra("mac address", RegisterActivity.this.macAddress);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    public void onBackPressed() {
        // The cancelled result is set before super finishes the activity, so the caller receives
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED, null);
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration starts only when CodeActivity returns OK for request 1; any other result
        // leaves the form open for editing.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            new RegisterTask().execute();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // This removes the listener added in onCreate, so the long-lived gateway controller stops
        // calling into this destroyed activity.
        controller.gateway.whiteListingListeners.remove(this);
    }

    /**
     * Hides the soft keyboard when a touch ends outside the EditText that had focus before
     * dispatch. x = rawX + left − screenX converts the screen point into the view's parent
     * coordinates before the bounds test. For example, a view at screen x 100 with left 20,
     * touched at raw x 90, gives x 10, which is less than 20 and so counts as outside.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (view instanceof EditText) {
            View currentFocus = getCurrentFocus();
            int scrcoords[] = new int[2];
            currentFocus.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + currentFocus.getLeft() - scrcoords[0];
            float y = event.getRawY() + currentFocus.getTop() - scrcoords[1];
            if (event.getAction() == MotionEvent.ACTION_UP && (x < currentFocus.getLeft() || x >= currentFocus.getRight() || y < currentFocus.getTop() || y > currentFocus.getBottom())) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    @Override
    public final void macAddressChanged(final String macAddress) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                macAddressEditText.setText(macAddress);
            }
        });
    }

    /**
     * A raw AsyncTask: onPreExecute shows a progress dialog on the UI thread, registerAccount runs
     * in the background, and onPostExecute receives its Boolean.
     */
    private final class RegisterTask extends AsyncTask {
        private ProgressDialog progressDialog;

        protected final Object doInBackground(Object aobj[]) {
            return registerAccount();
        }

        protected final void onPostExecute(Object obj) {
            // registerAccount returns only true, so the success branch runs unless it throws. The
            // result is the activity's own launch intent, with its action replaced and the
            // credentials added as extras.
            if (((Boolean) obj).booleanValue()) {
                Intent intent = getIntent();
                intent.setAction("force_login");
                intent.putExtra(Extras.EXTRA_EMAIL, email);
                intent.putExtra(Extras.EXTRA_PASSWORD, password);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            // Dismissed in both cases, so the dialog does not outlive the activity.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog = Dialogs.createProgressDialog(RegisterActivity.this);
            progressDialog.setTitle("");
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }

        private Boolean registerAccount() {
            // A non-null login result means the credentials already belong to a cloud account.
            // That account is then used as returned, and only the gateway push below runs.
            LightwaveRFAccount account = ICS1000CloudController.login(email, password);
            if (account == null) {
                // A new home starts with exactly two events, named "Home" and "Away".
                Home home = new Home();
                home.eventsByName.put("Home", new Event("Home"));
                home.eventsByName.put("Away", new Event("Away"));
                Gateway gateway = new Gateway();
                gateway.macAddress = macAddress;
                account = new LightwaveRFAccount(email, password);
                account.username = name;
                account.home = home;
                account.gateway = gateway;

                // The account is set on the controller first, then persisted, then synced to the
                // cloud.
                controller.setAccount(account);
                controller.data.save(account);
                controller.cloud.sync();

                Ics1000Preferences preferences = new Ics1000Preferences(RegisterActivity.this);
                preferences.setEmail(email);
                preferences.setPassword(password);
                // The stored MAC is the gateway's formatted string, not the raw text from the
                // field.
                preferences.setMacAddress(account.gateway.getMacAddressString());

                // The SSID falls back to an empty string when there is no connection info or the
                // SSID is null, so setCurrentSSID never receives null.
                String ssid = null;
                WifiManager wifiManager = (WifiManager) RegisterActivity.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo == null)
                    ssid = "";
                else {
                    ssid = wifiInfo.getSSID();
                    if (ssid == null)
                        ssid = "";
                    Log.d(ssid);
                }
                Home.setCurrentSSID(ssid);
            }

            // Existing events and timers on the gateway are cleared first. Then every event in the
            // home is sent, but timers are sent only when active.
            controller.gateway.getMessageTransmitter().deleteAllEventsAndTimers();
            for (Event event : account.home.eventsByName.values()) {
                controller.gateway.getMessageTransmitter().createEvent(event);
            }
            for (LTimer timer : account.home.timersByName.values()) {
                if (timer.active)
                    controller.gateway.getMessageTransmitter().createTimer(timer);
            }
            return true;
        }
    }
}
