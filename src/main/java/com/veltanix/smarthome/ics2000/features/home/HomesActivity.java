/*
 * Shows the account's homes, or a gateway showcase while the account has no gateways, and links a
 * new gateway to the account. Pressing add starts LinkGatewayActivity with request code 96.
 * onActivityResult stores the returned MAC address and sets a flag, and onResume reloads the
 * account and runs AddGatewayTask once for that address. The task registers the account with the
 * cloud, polls for the gateway's link response and account confirmation, creates a default zone
 * through the gateway, stores the result locally and opens the main tabbed screen. onPostResume
 * and account events rebuild the content fragment from the `account` field, which is set only
 * between onResume and onPause.
 */
package com.veltanix.smarthome.ics2000.features.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.adapters.HomeAdapter;
import com.veltanix.smarthome.commons.controllers.AccountDataController;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.fragments.dialogs.ProgressDialogFragment;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Zone;
import com.veltanix.smarthome.commons.models.cloud.AccountInfo;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.net.HttpClient;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.HttpRequest;
import com.veltanix.smarthome.commons.net.HttpResponse;
import com.veltanix.smarthome.commons.tasks.BaseTask;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.SharedData;
import com.veltanix.smarthome.ics2000.features.MainTabbedActivity;
import com.veltanix.smarthome.ics2000.registration.LinkGatewayActivity;
import com.veltanix.smarthome.login.LoginActivity;
import com.veltanix.smarthome.views.CustomActionBar;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class HomesActivity extends TraceableActivity implements HomeAdapter.ViewListener, CustomActionBar.ActionBarListener {

    /**
     * Taken from the shared SmartHomeContext in every onResume and set to null in onPause, so
     * updateView and the event handler depend on running inside that window.
     */
    private Account account;
    /**
     * Set together with macAddress by a successful link result and consumed once in onResume.
     */
    private boolean addGateway;
    private String macAddress;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 96 is the request code used in onAddPressed; cancelled or failed results leave the flag
        // untouched.
        if (requestCode == 96 && resultCode == RESULT_OK) {
            macAddress = data.getStringExtra(Extras.EXTRA_MAC_ADDRESS);
            // Android calls onActivityResult before onResume, so the task is only flagged here and
            // started in onResume once the account has been loaded.
            addGateway = true;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_view_with_action_bar);
        final CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideBackButton();
        actionBar.setViewListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        account = ApplicationContext.getInstance().getSmartHomeContext().account;
        // Paired with removeObserver in onPause, so this activity is attached to the account only
        // while it is in the foreground.
        account.addObserver(this);
        if (addGateway) {
            Gateway gateway = Gateway.getInstance(macAddress);
            new AddGatewayTask(this, account, gateway).execute();
            // Clearing the flag keeps later resumes from linking the same MAC address again.
            addGateway = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        account.removeObserver(this);
        account = null;
    }

    @Override
    public final void onHomePressed() {
        onBackPressed();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after onResume, so `account` is already loaded when updateView reads it.
        updateView();
    }

    private void updateView() {
        final FragmentManager fm = getSupportFragmentManager();
        // The tag lookups keep each refresh from replacing a fragment that is already shown.
        // Switching state still swaps fragments: if the home list is shown and the gateways become
        // empty, the showcase tag is not found and `replace` puts the showcase in its place, and
        // the reverse happens when a gateway appears.
        if (account.getGateways().isEmpty()) {
            final Fragment fragment = fm.findFragmentByTag("GATEWAY_SHOWCASE_FRAGMENT");
            if (fragment == null) {
                fm.beginTransaction()
                        .replace(R.id.content, GatewayShowcaseFragment.newInstance(), "GATEWAY_SHOWCASE_FRAGMENT")
                        .commit();
            }
        } else {
            // A new list of the `homes` map's values, so the fragment never holds the map's live
            // view; the order is whatever the map yields.
            final ArrayList<Home> homes = new ArrayList<>(account.homes.values());
            final HomeFragment fragment = (HomeFragment) fm.findFragmentByTag("SECURITY_FRAGMENT");
            if (fragment == null) {
                fm.beginTransaction()
                        .replace(R.id.content, HomeFragment.newInstance(homes), "SECURITY_FRAGMENT")
                        .commit();
            } else {
                // An existing HomeFragment is refreshed through its adapter rather than recreated.
                fragment.adapter.update(homes);
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Account account) {
        // The event's Account is not used; the view is rebuilt from the field.
        updateView();
    }

    @Override
    public final void onAddPressed() {
        // The request code has to match the check in onActivityResult, or the returned MAC address
        // is ignored.
        startActivityForResult(new Intent(this, LinkGatewayActivity.class), 96);
    }

    @Override
    public final void onEditPressed() {}

    @Override
    public final void onDonePressed() {}

    @Override
    public final void onWarningPressed() {}

    /**
     * Runs the gateway-linking sequence in `call`, which returns 200 when every step succeeds or
     * otherwise the status or error code of the first step that fails. onError reads that code
     * either as an HTTP status or as a Play services connection result.
     */
    private final class AddGatewayTask extends BaseTask<Void, Void> {

        /**
         * Stage markers written to `progress` as `call` moves along, so onTimeout can tell which
         * step was waiting when time ran out.
         */
        private final int REGISTER_ACCOUNT = 1;
        private final int AWAIT_DEVICE_LINK_RESPONSE = 2;
        private final int AWAIT_ACCOUNT_REGISTRATION = 3;
        private final int ACCOUNT_INITIALIZATION = 4;
        private final int ACCOUNT_LOCAL_SAVING = 5;
        private final int END = 6;

        /**
         * Written by `call` and read in onTimeout; it stays at the last stage reached.
         */
        private int progress;
        private Account account;
        private Gateway gateway;
        /**
         * Null until onProgressUpdate shows the button-press prompt, so it stays null if `call`
         * fails before the gateway responds.
         */
        private ProgressDialogFragment fragment;

        public AddGatewayTask(final Activity activity, final Account account, final Gateway gateway) {
            super(activity);
            this.account = account;
            this.gateway = gateway;
        }

        @Override
        protected final void onPreExecute() {
            final ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
            dialog.setTitle(getContext().getString(R.string.connecting_to_control_station));
            dialog.setMessage(getContext().getString(R.string.please_wait));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            // The indeterminate, non-cancelable dialog is handed to the base class before
            // super.onPreExecute() runs.
            setDialog(dialog);
            super.onPreExecute();
        }

        @Override
        protected final Integer call() throws Exception {
            final Home home = new Home();
            // A new empty Home is bundled with the account and gateway; every request below is
            // built from this context.
            final SmartHomeContext smartHomeContext = new SmartHomeContext(account, gateway, home);
            Log.d("SmartHomeContext created (" + smartHomeContext + ")");

            progress = REGISTER_ACCOUNT;

            final HttpResponse responseRegisterAccount = HttpFactory.registerAccount(smartHomeContext, false).execute();
            if (!responseRegisterAccount.isOk()) {
                // A rejected registration ends the task with the server's status code, for example
                // 409 when the account already exists.
                return responseRegisterAccount.responseCode;
            }

            progress = AWAIT_DEVICE_LINK_RESPONSE;
            JSONArray jArray = new JSONArray(responseRegisterAccount.body);
            // The registration body is a JSON array whose first element is the message id to poll,
            // for example "[1234]" gives 1234.
            long messageId = jArray.getLong(0);
            HttpRequest request = HttpFactory.checkMessage(smartHomeContext, messageId);
            // Polls the message until HttpFactory.CHECK_FOR_RESPONSE is met, with a limit of
            // 20000; running past it shows the "control station not responding" dialog in
            // onTimeout.
            final HttpResponse response = new HttpClient.Recipient().pollFor(request, HttpFactory.CHECK_FOR_RESPONSE, 20000);
            if (!response.isOk()) {
                return response.responseCode;
            }

            // Switches the UI, through onProgressUpdate, to the prompt asking the user to press
            // the gateway's button. It runs before `progress` moves to AWAIT_ACCOUNT_REGISTRATION.
            publishProgress();

            progress = AWAIT_ACCOUNT_REGISTRATION;

            final HttpRequest requestCheckAccountStatus = HttpFactory.checkAccountStatus(smartHomeContext);
            // The longest limit, 90000, covers the wait for the user's button press that confirms
            // the account.
            final HttpResponse responseCheckAccountStatus = new HttpClient.Recipient().pollFor(requestCheckAccountStatus, HttpFactory.CHECK_ACCOUNT_CONFIRMED, 90000);
            if (!responseCheckAccountStatus.isOk()) {
                return responseCheckAccountStatus.responseCode;
            }

            progress = ACCOUNT_INITIALIZATION;

            final AccountInfo info = AccountInfo.parse(responseCheckAccountStatus.body);
            final Gateway gateway = smartHomeContext.gateway;
            // The AES key and home id come from the confirmation body. The home is named "Home"
            // and gets a zone named "default" that carries a temporary id until the gateway
            // assigns a real one.
            gateway.aesKey = info.aesKey;
            home.id = info.homeId;
            home.name = "Home";
            Zone defaultZone = new Zone();
            defaultZone.id = home.getTemporaryId();
            defaultZone.setName("default");

            progress = ACCOUNT_LOCAL_SAVING;

            // The new context becomes the application's global smarthome before anything is
            // stored.
            ApplicationContext.getInstance().smarthome = smartHomeContext;
            final Database database = ApplicationContext.getInstance().database;
            final AccountDataController accountDataController = new AccountDataController();
            // Deleting first and then storing replaces any earlier stored record for this
            // context's account.
            accountDataController.delete(smartHomeContext);
            accountDataController.store(smartHomeContext.account);

            final Message msg = new MessageFactory(gateway).create(defaultZone);
            final HttpClient httpClient = new HttpClient(smartHomeContext);
            final Message result = httpClient.send(msg);
            if (!result.isAcknowledge()) {
                // A message the gateway does not acknowledge ends the task with that message's
                // error code, which reaches onError's default branch unless it equals one of the
                // listed values.
                return result.getErrorCode();
            }
            // The gateway's entity id replaces the temporary zone id, and the returned versions
            // are applied to both the zone and the home.
            defaultZone.id = result.getEntityId();
            defaultZone.updateData(result.getVersions());
            home.add(defaultZone);

            home.versions = result.getVersions();

            HttpRequest entityVersionRequest = HttpFactory.checkEntityVersion(smartHomeContext, defaultZone.id);
            final HttpFactory.CheckAcknowledge check = new HttpFactory.CheckAcknowledge();
            // Polls until the new zone's version is acknowledged, with a limit of 15000, before
            // anything about the gateway is saved.
            final HttpResponse entityVersionResponse = new HttpClient.Recipient().pollFor(entityVersionRequest, check, 15000);
            if (!entityVersionResponse.isOk()) {
                return entityVersionResponse.responseCode;
            }

            // The gateway and home are added to the account model and the database only after
            // every remote step has succeeded, followed by a SecurityModule stub and its states
            // for the new home id.
            account.put(gateway, home);
            accountDataController.db.gatewayDao.create(gateway);
            accountDataController.storeHome(account, gateway, home);
            final SecurityModule securityModule = new SecurityModule();
            final HomeDataController homeDataController = new HomeDataController(database, home.id);
            homeDataController.createEntityStub(securityModule);
            homeDataController.createEntityStates(securityModule);

            progress = END;

            // 200 is the same value as HttpURLConnection.HTTP_OK, the success code that the
            // failure paths never return.
            return 200;
        }

        @Override
        protected final void onPostExecute(final Integer result) {
            // The button-press prompt exists only if onProgressUpdate ran, so it is dismissed only
            // when it is present.
            if (fragment != null) {
                fragment.dismiss();
            }
            super.onPostExecute(result);
        }

        @Override
        protected final void onTimeout() {
            // Only the two polling stages get their own messages; a timeout at any other stage
            // falls back to the base handling.
            switch (progress) {
                case AWAIT_ACCOUNT_REGISTRATION:
                    Dialogs.createAlertDialog(R.string.verification_failed, R.string.error_verification_timeout, getContext()).show();
                    break;
                case AWAIT_DEVICE_LINK_RESPONSE:
                    Dialogs.createAlertDialog(R.string.registration_failed, R.string.error_control_station_not_responding, getContext()).show();
                    break;
                default:
                    super.onTimeout();
            }
        }

        @Override
        protected final void onError(final Integer errorCode) {
            // Cases 400, 404, 405 and 500 fall through to one shared toast showing the code.
            switch (errorCode) {
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    // The HTTP data sent to the cloud is invalid!
                case HttpURLConnection.HTTP_NOT_FOUND:
                case HttpURLConnection.HTTP_BAD_METHOD:
                    // HTTP request was made with incorrect method
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    // Cloud exception
                    Toast.makeText(getContext(), String.format("%s (%d)",getContext().getString(R.string.cloud_connection_error), errorCode), Toast.LENGTH_LONG).show();
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    // UNAUTHORISED: Gateway is already in use
                    Dialogs.createAlertDialog(R.string.registration_failed, R.string.error_control_station_already_linked, getContext()).show();
                    break;
                case HttpURLConnection.HTTP_CONFLICT:
                    // CONFLICT: The account already exists
                    Dialogs.createAlertDialog(R.string.verification_failed, R.string.error_account_already_exists, getContext()).show();
                    break;
                // These Play services result codes are small integers, so they cannot collide with
                // the HTTP statuses handled above; Play services supplies the resolution dialog.
                case ConnectionResult.SERVICE_MISSING:
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                case ConnectionResult.SERVICE_DISABLED:
                case ConnectionResult.SERVICE_INVALID:
                    // Google Play services problem the user can resolve
                    GoogleApiAvailability.getInstance().getErrorDialog(getContext(), errorCode, 0).show();
                    break;
                case ConnectionResult.SERVICE_UPDATING:
                    // Google Play services is being updated
                    String message = String.format(getContext().getString(R.string.registration_google_play_is_updating_android), errorCode);
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    break;
                // Any other code, including gateway error codes from the zone message, is shown
                // with the generic control-station error text.
                default:
                    Toast.makeText(getContext(), String.format("%s (%d)", getContext().getString(R.string.control_station_error), errorCode), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected final void onSuccess() {
            super.onSuccess();
            // Records ICS2000 as the gateway type, then opens the main screen on its "home" tab
            // and finishes this activity so Back does not return to it.
            new SharedData(HomesActivity.this).setGateway(LoginActivity.State.ICS2000);

            final Intent mainActivity = new Intent(HomesActivity.this, MainTabbedActivity.class);
            mainActivity.putExtra(Extras.EXTRA_TAB_TO_OPEN, "home");
            HomesActivity.this.startActivity(mainActivity);
            HomesActivity.this.finish();
        }

        @Override
        protected final void onProgressUpdate(final Void[] values) {
            // Replaces the initial progress dialog with a dialog fragment asking for the button
            // press; getContext() is this activity, so the cast to FragmentActivity holds.
            getDialog().dismiss();
            final FragmentActivity activity = (FragmentActivity) getContext();
            fragment = ProgressDialogFragment.newInstance(activity.getString(R.string.link_control_station),
                activity.getString(R.string.registration_press_blue_circling_button), activity.getString(R.string.waiting_for_button_press));
            fragment.show(activity.getSupportFragmentManager(), "GatewayVerificationDialog");
        }
    }
}
