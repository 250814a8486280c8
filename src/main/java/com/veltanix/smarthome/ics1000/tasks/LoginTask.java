package com.veltanix.smarthome.ics1000.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.ics1000.activities.LightWaveRFActivity;
import com.veltanix.smarthome.ics1000.controllers.ICS1000CloudController;
import com.veltanix.smarthome.ics1000.models.LightwaveRFAccount;
import com.veltanix.smarthome.ics1000.utils.Ics1000Preferences;
import com.veltanix.smarthome.login.LoginActivity;

/**
 * Logs in to the older gateway line: downloads the account's home from the cloud, installs it in
 * the LightwaveRF controller, saves it and the credentials in the "home" preferences that
 * ApplicationContext reloads it from, switches the app to ICS1000 and opens the main screen.
 */
public class LoginTask extends AsyncTask<Void, Void, LightwaveRFAccount> {

    protected final Activity activity;
    protected final String email;
    protected final String password;
    private ProgressDialog dialog;

    public LoginTask(Activity activity, String email, String password) {
        this.activity = activity;
        this.email = email;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        dialog = Dialogs.createProgressDialog(activity);
        dialog.setTitle("");
        dialog.setMessage(activity.getString(R.string.logging_in));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The cloud answers the stored home as plist XML, or text starting with "no" for an unknown
     * account; login gives null then and on a network failure.
     */
    @Override
    protected final LightwaveRFAccount doInBackground(Void... params) {
        return ICS1000CloudController.login(email, password);
    }

    @Override
    protected final void onPostExecute(LightwaveRFAccount account) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (account == null) {
            Log.i("ICS-1000 login failed for " + email);
            onError();
            return;
        }

        ApplicationContext application = ApplicationContext.getInstance();
        LightwaveRFController controller = application.getLightwave();
        controller.setAccount(account);
        controller.data.save(account);

        Ics1000Preferences preferences = new Ics1000Preferences(activity);
        preferences.setEmail(email);
        preferences.setPassword(password);
        preferences.setMacAddress(controller.gateway.gateway.getMacAddressString());

        application.setState(ApplicationContext.State.ICS1000);
        onSuccess();
    }

    /**
     * Opens the main screen in a new task. A login that follows a registration (action
     * "force_login") opens the tutorial on top.
     */
    protected void onSuccess() {
        Intent intent = new Intent(activity, LightWaveRFActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent callerIntent = activity.getIntent();
        intent.putExtra("enter_tutorial", callerIntent != null && "force_login".equals(callerIntent.getAction()));
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The login screen shows the failure. Any other caller (the splash screen's auto-login) moves on
     * to the login screen, as the splash screen does when its other logins fail.
     */
    protected void onError() {
        if (activity instanceof LoginActivity) {
            Dialogs.createAlertDialog(R.string.invalid_credentials, R.string.please_check_your_email_and_password, activity).show();
        } else {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
        }
    }
}
