/*
 * Creates a new cloud account for the given Account as a queued background task behind a
 * non-cancelable progress dialog. call builds a SmartHomeContext, asks the server to create the
 * account, and on success installs that context in the application and replaces its stored account
 * data. Its result is 200 on success or the server's HTTP status code otherwise. The progress
 * field, written by call, lets onTimeout choose an alert, while onError maps HTTP statuses and
 * Google Play services codes to dialogs or toasts.
 */
package com.veltanix.smarthome.commons.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.AccountDataController;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.HttpResponse;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Log;

import java.net.HttpURLConnection;

public class CreateEmptyAccount extends QueuedTask<Void, Void> {
    /**
     * Step markers for the progress field; onTimeout singles out only AWAIT_DEVICE_LINK_RESPONSE
     * and AWAIT_ACCOUNT_REGISTRATION, and every other value falls to the default timeout handling.
     */
    private final int CREATE_ACCOUNT = 1, REGISTER_ACCOUNT = 2, AWAIT_DEVICE_LINK_RESPONSE = 3, AWAIT_ACCOUNT_REGISTRATION = 4, ACCOUNT_INITIALIZATION = 5, ACCOUNT_LOCAL_SAVING = 6, END = 7;
    private ApplicationContext applicationContext;
    private Account account;
    /**
     * Last step reached by call, 0 until call first assigns it; read by onTimeout to pick which
     * alert to show.
     */
    private int progress;

    public CreateEmptyAccount(FragmentActivity activity, Account account) {
        super(activity);
        applicationContext = (ApplicationContext) activity.getApplicationContext();
        this.account = account;
    }

    @Override
    protected void onPreExecute() {
        ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
        dialog.setTitle(applicationContext.getString(R.string.creating_account));
        dialog.setMessage(getContext().getString(R.string.please_wait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        // setDialog runs before super.onPreExecute so the dialog is already set when the base
        // pre-execute step runs.
        setDialog(dialog);
        super.onPreExecute();
    }

    @Override
    protected final Integer call() throws Exception {
        SmartHomeContext smartHomeContext = new SmartHomeContext(account);
        Log.d("SmartHomeContext created (" + smartHomeContext + ")");

        // Set before the request, so a timeout during it sees REGISTER_ACCOUNT, matches neither
        // special case and takes the default branch of onTimeout.
        progress = REGISTER_ACCOUNT;
        HttpResponse response = HttpFactory.createEmptyAccount(smartHomeContext).execute();
        // On a non-OK reply the HTTP status becomes the result instead of 200 and nothing is saved
        // locally; for example 409 leads onError to the account-already-exists alert.
        if (!response.isOk()) {
            return response.responseCode;
        }

        progress = ACCOUNT_INITIALIZATION;

        progress = ACCOUNT_LOCAL_SAVING;
        // The new context is installed in the application before the local store is rewritten.
        applicationContext.smarthome = smartHomeContext;
        AccountDataController accountDataController = new AccountDataController();
        // Deleting first and then storing replaces whatever was stored for this context with the
        // freshly created account.
        accountDataController.delete(smartHomeContext);
        accountDataController.store(smartHomeContext.account);

        progress = END;
        return 200;
    }

    @Override
    protected final void rollback() {
    }

    @Override
    protected final void onTimeout() {
        switch (progress) {
            case AWAIT_DEVICE_LINK_RESPONSE:
                Dialogs.createAlertDialog(R.string.registration_failed, R.string.error_control_station_not_responding, getContext()).show();
                break;
            case AWAIT_ACCOUNT_REGISTRATION:
                Dialogs.createAlertDialog(R.string.verification_failed, R.string.error_verification_timeout, getContext()).show();
                break;
            default:
                super.onTimeout();
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final void onError(Integer errorCode) {
        // Google Play services result codes and HTTP status codes share one switch, so a code is
        // matched only by its numeric value, whichever source produced it.
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                // Play services problems get the library's own error dialog, shown over the
                // current activity.
                GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                Activity activity = getContext();
                apiAvailability.getErrorDialog(activity, errorCode, 0).show();
                break;
            case ConnectionResult.SERVICE_UPDATING:
                Toast.makeText(getContext(), String.format(applicationContext.getString(R.string.registration_google_play_is_updating_android), errorCode), Toast.LENGTH_LONG).show();
                break;

            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_NOT_FOUND:
            case HttpURLConnection.HTTP_BAD_METHOD:
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                // Cloud-side failures show a toast ending with the numeric status; for example 404
                // gives the cloud connection message followed by (404).
                Toast.makeText(applicationContext, String.format("%s (%d)", applicationContext.getString(R.string.cloud_connection_error), errorCode), Toast.LENGTH_LONG).show();
                break;
            case HttpURLConnection.HTTP_CONFLICT:
                Dialogs.createAlertDialog(R.string.verification_failed, R.string.error_account_already_exists, getContext()).show();
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                Dialogs.createAlertDialog(R.string.registration_failed, R.string.error_control_station_already_linked, getContext()).show();
                break;
            default:
                // Any code not matched above is reported as a control station error with its
                // number appended.
                Toast.makeText(applicationContext, String.format("%s (%d)", applicationContext.getString(R.string.control_station_error), errorCode), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
