/*
 * Registers a new account and its gateway with the cloud, waits for the user to press the
 * gateway's button, then waits for the server to confirm the account. It then sets up the home, a
 * default zone and the local account data. The progress field records which stage call() has
 * reached, so onTimeout can say which wait failed. Midway, publishProgress swaps the plain
 * progress dialog for a fragment asking for the button press, and onPostExecute dismisses that
 * fragment. Each failing step returns its HTTP or gateway code, which onError maps to a message.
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
import com.veltanix.smarthome.commons.fragments.dialogs.ProgressDialogFragment;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Zone;
import com.veltanix.smarthome.commons.models.cloud.AccountInfo;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.net.HttpClient;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.HttpRequest;
import com.veltanix.smarthome.commons.net.HttpResponse;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Log;

import org.json.JSONArray;

import java.net.HttpURLConnection;

/**
 * Class to perform the registration of the new account and Gateway on the server.
 */
public class CreateAccount extends QueuedTask<Void, Void> {

  /**
   * Stage numbers stored in progress; only AWAIT_DEVICE_LINK_RESPONSE and
   * AWAIT_ACCOUNT_REGISTRATION get a timeout message of their own.
   */
  private final int CREATE_ACCOUNT = 1;
  private final int REGISTER_ACCOUNT = 2;
  private final int AWAIT_DEVICE_LINK_RESPONSE = 3;
  private final int AWAIT_ACCOUNT_REGISTRATION = 4;
  private final int ACCOUNT_INITIALIZATION = 5;
  private final int ACCOUNT_LOCAL_SAVING = 6;
  private final int END = 7;

  /**
   * Written on the background thread in call() and read on the UI thread in onTimeout.
   */
  private int progress;

  private Account account;
  private Gateway gateway;
  private ApplicationContext applicationContext;

  private ProgressDialogFragment fragment;

  public CreateAccount(FragmentActivity context, Account account, Gateway gateway) {
    super(context);

    // The cast requires the app's Application object to be an ApplicationContext; it supplies
    // strings and toasts, and receives the new SmartHomeContext.
    this.applicationContext = (ApplicationContext) context.getApplicationContext();
    this.account = account;
    this.gateway = gateway;
  }

  @Override public void onPreExecute() {
    // Set and start the progress dialog
    ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
    dialog.setTitle(getContext().getString(R.string.creating_account));
    dialog.setMessage(getContext().getString(R.string.please_wait));
    dialog.setIndeterminate(true);
    // Not cancelable, so the user cannot dismiss it while registration runs.
    dialog.setCancelable(false);

    setDialog(dialog);

    super.onPreExecute();
  }

  @Override public final Integer call() throws Exception {

    SmartHomeContext smartHomeContext = new SmartHomeContext(account, gateway, new Home());
    Log.d("SmartHomeContext created (" + smartHomeContext + ")");

    progress = CREATE_ACCOUNT;

    HttpRequest createRequest = HttpFactory.createAccount(smartHomeContext);
    HttpResponse createResponse = createRequest.execute();

    // Failing the validator returns the HTTP code as the task result; for example, a 409 response
    // shows the account-already-exists dialog in onError.
    if (!HttpFactory.ACCOUNT_VALIDATOR.validate(createResponse)) {
      return createResponse.responseCode;
    }

    progress = REGISTER_ACCOUNT;

    HttpRequest registerRequest = HttpFactory.registerAccount(smartHomeContext, true);
    HttpResponse response = registerRequest.execute();

    if (!response.isOk()) {
      return response.responseCode;
    }

    progress = AWAIT_DEVICE_LINK_RESPONSE;

    // The register response body is a JSON array whose first element is the command id polled for
    // next.
    JSONArray jsonArray = new JSONArray(response.body);
    Long  commandId = jsonArray.getLong(0);

    HttpRequest checkMessageRequest = HttpFactory.checkMessage(smartHomeContext, commandId);
    HttpClient.Recipient recipient = new HttpClient.Recipient();
    // Polls the check-message request until CHECK_FOR_RESPONSE accepts a response, with 20000 as
    // the limit passed to pollFor; this is the AWAIT_DEVICE_LINK_RESPONSE stage.
    response = recipient.pollFor(checkMessageRequest, HttpFactory.CHECK_FOR_RESPONSE, 20000);

    if (response.isOk()) {

      // Even with no values, this triggers onProgressUpdate on the UI thread, which replaces the
      // progress dialog with the button-press fragment.
      publishProgress();

      progress = AWAIT_ACCOUNT_REGISTRATION;

      HttpRequest checkAccountRequest = HttpFactory.checkAccountStatus(smartHomeContext);
      // Second poll, with a limit of 90000, runs until the account status passes
      // CHECK_ACCOUNT_CONFIRMED; its body supplies the AES key and home id parsed below.
      response = new HttpClient.Recipient()
          .pollFor(checkAccountRequest, HttpFactory.CHECK_ACCOUNT_CONFIRMED, 90000);

      if (!response.isOk()) {
        return response.responseCode;
      }

      progress = ACCOUNT_INITIALIZATION;

      AccountInfo info = AccountInfo.parse(response.body);
      Gateway gateway = smartHomeContext.gateway;
      gateway.aesKey = info.aesKey;

      Home home = smartHomeContext.home;
      home.id = info.homeId;
      home.name = "Home"; // Default name.

      // Create Zone with name 'default'.
      Zone zone = new Zone();
      // The zone starts with a temporary id from the home; it is replaced by the entity id from
      // the acknowledgement below.
      zone.id = home.getTemporaryId();
      zone.setName("default");

      progress = ACCOUNT_LOCAL_SAVING;

      // Published before the zone is created. Previously stored account data is deleted before the
      // new account is stored.
      applicationContext.smarthome = smartHomeContext;
      AccountDataController accountDataController = new AccountDataController();
      accountDataController.delete(smartHomeContext);
      accountDataController.store(smartHomeContext.account);

      // Create the zone through the cloud client.
      MessageFactory factory = new MessageFactory(gateway);
      Message message;
      message = factory.create(zone);

      HttpClient client = new HttpClient(smartHomeContext);
      // The zone message goes through the cloud HttpClient, not through the gateway control that
      // ControlEntityTask uses.
      Message returnMessage = client.send(message);

      if (returnMessage.isAcknowledge()) {
        zone.id = returnMessage.getEntityId();
        zone.updateData(returnMessage.getVersions());
        home.add(zone);
        home.versions = returnMessage.getVersions();

        HttpRequest checkEntityVersionRequest =
            HttpFactory.checkEntityVersion(smartHomeContext, zone.id);
        HttpClient.Recipient versionRecipient = new HttpClient.Recipient();
        // Waits, with a limit of 15000, until the check of the new zone's entity version passes
        // CheckAcknowledge.
        HttpResponse versionResponse = versionRecipient.pollFor(checkEntityVersionRequest,
            new HttpFactory.CheckAcknowledge(), 15000);

        if (!versionResponse.isOk()) {
          return versionResponse.responseCode;
        }

      } else {
        return returnMessage.getErrorCode();
      }

      progress = END;


    } else {
      // Reached when the device link poll did not succeed; that poll's response code is returned.
      return response.responseCode;
    }

    // Created Account successfully.
    return 200;
  }

  @Override public final void onPostExecute(Integer result) {
    // Don't execute if there's no activity.
    if (getContext() == null ||getContext().isFinishing()) {
      return;
    }

    // The fragment exists only after onProgressUpdate has run, so failures before the link stage
    // leave it null.
    if (fragment != null) {
      fragment.dismiss();
    }

    super.onPostExecute(result);
  }

  @Override public final void onTimeout() {
    // For example, a -3 result while progress is AWAIT_ACCOUNT_REGISTRATION shows the
    // verification-timeout dialog; timeouts at other stages fall back to super.onTimeout().
    switch (progress) {
      case AWAIT_DEVICE_LINK_RESPONSE:
        Dialogs.createAlertDialog(R.string.registration_failed,
            R.string.error_control_station_not_responding, getContext()).show();
        break;
      case AWAIT_ACCOUNT_REGISTRATION:
        Dialogs.createAlertDialog(R.string.verification_failed,
            R.string.error_verification_timeout, getContext())
            .show();
        break;
      default:
        super.onTimeout();
    }
  }

  @Override public final void onError(Integer errorCode) {
    // 114 is BaseTask's code for socket and unknown-host failures.
    switch (errorCode) {
      // Google Play services availability codes get the library's own resolution dialog for the
      // current activity.
      case ConnectionResult.SERVICE_MISSING: // Fall through
      case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: // Fall through
      case ConnectionResult.SERVICE_DISABLED: // Fall through
      case ConnectionResult.SERVICE_INVALID: {
        Activity activity = getContext();
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        googleAPI.getErrorDialog(activity, errorCode, 0).show();
      }
      break;
      case ConnectionResult.SERVICE_UPDATING:
        // The localized string's format placeholder receives the numeric code.
        Toast.makeText(getContext(), String.format(applicationContext.getString(
            R.string.registration_google_play_is_updating_android), errorCode),
            Toast.LENGTH_LONG).show();
        break;

      /*Http Error codes*/
      case 114:
        Dialogs.createAlertDialog(R.string.no_internet, R.string.check_your_internet_connection,
            context).show();
        break;
      case HttpURLConnection.HTTP_BAD_REQUEST: // Fall through
      case HttpURLConnection.HTTP_NOT_FOUND: // Fall through
      case HttpURLConnection.HTTP_BAD_METHOD: // Fall through
      case HttpURLConnection.HTTP_INTERNAL_ERROR:
        // Shows the cloud error text followed by the code in parentheses; an HTTP 404 response,
        // for example, appears with (404).
        Toast.makeText(applicationContext, String.format("%s (%d)", applicationContext.getString(
            R.string.cloud_connection_error), errorCode), Toast.LENGTH_LONG).show();
        break;

      // A 401 response is reported as the control station already being linked.
      case HttpURLConnection.HTTP_UNAUTHORIZED:
        Dialogs.createAlertDialog(R.string.registration_failed, R.string.error_control_station_already_linked,
            getContext()).show();
        break;
      case HttpURLConnection.HTTP_CONFLICT:
        Dialogs.createAlertDialog(R.string.verification_failed, R.string.error_account_already_exists,
            getContext()).show();
        break;

      default:
        // Any code not matched above shows a control station error toast with the code appended.
        Toast.makeText(applicationContext, String.format("%s (%d)", applicationContext.getString(
            R.string.control_station_error), errorCode), Toast.LENGTH_LONG).show();

    }

  }

  @Override
  public void onProgressUpdate(Void... values) {
    // Assumes onPreExecute has already set the dialog; the cast holds because the constructor only
    // accepts a FragmentActivity.
    getDialog().dismiss();
    FragmentActivity context = (FragmentActivity) getContext();

    fragment = ProgressDialogFragment.newInstance(
        context.getString(R.string.link_control_station),
        context.getString(R.string.registration_press_blue_circling_button),
        context.getString(R.string.waiting_for_button_press));

    fragment.show(context.getSupportFragmentManager(), "GatewayVerificationDialog");
  }

  /**
   * A no-op, so a failure after the account has been stored leaves it stored.
   */
  @Override public final void rollback() {
  }
}
