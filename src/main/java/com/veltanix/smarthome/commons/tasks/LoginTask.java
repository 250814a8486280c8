/*
 * Logs a user in from a background task, either against the server or, when the network or server
 * is unavailable, against a locally stored account. On the server path, call() parses the account.
 * If the account has gateways, it also fetches updates and encrypted settings for the first one.
 * It then replaces the stored account data, clears caches, installs the new smart home context,
 * sets the application state and starts notification registration. call() returns 200 or a status
 * code, and onError maps failure codes to a dialog or toast on the calling activity.
 */
package com.veltanix.smarthome.commons.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Base64;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.business.LoginLocal;
import com.veltanix.smarthome.commons.controllers.AccountDataController;
import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.MobileDevice;
import com.veltanix.smarthome.commons.models.Settings;
import com.veltanix.smarthome.commons.models.cloud.Update;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.HttpResponse;
import com.veltanix.smarthome.commons.parsers.json.AnnotationExclusionStrategy;
import com.veltanix.smarthome.commons.parsers.json.CloudParser;
import com.veltanix.smarthome.commons.parsers.json.objects.DeviceInfo;
import com.veltanix.smarthome.commons.utils.ConnectionUtils;
import com.veltanix.smarthome.commons.utils.Cryptographer;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.ics2000.features.rules.RulesController;
import com.veltanix.smarthome.notifications.RegistrationIntentService;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

public class LoginTask extends QueuedTask <String, Void> {

    private final String email;
    private final String password;
    /**
     * Shadows the inherited applicationContext field of QueuedTask; both constructors assign the
     * same cast application object.
     */
    private final ApplicationContext applicationContext;

    public LoginTask(Activity context, String email, String password) {
        super(context);
        // The cast throws a ClassCastException if the application object is not an
        // ApplicationContext.
        this.applicationContext = (ApplicationContext) context.getApplicationContext();
        this.email = email;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is indeterminate and not cancelable, so the back button cannot dismiss it
        // while login runs. It is handed to setDialog before the superclass hook runs.
        ProgressDialog dialog = Dialogs.createProgressDialog(context);
        dialog.setTitle("");
        dialog.setMessage(context.getString(R.string.logging_in));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        setDialog(dialog);
        super.onPreExecute();
    }

    @Override
    protected final Integer call() throws Exception {
    	
        // Check for internet connection first
        final boolean isOnline = ConnectionUtils.isOnline();

        // Check if the server is reachable
        boolean serverOnline = false;
        // The server probe runs only with a connection; otherwise serverOnline stays false.
        if (isOnline) {
            try {
                serverOnline = ConnectionUtils.isCurrentServerOnline();
            } catch (SSLHandshakeException e) {
                e.printStackTrace();
                return 5;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When either we are not online or the server is not reachable,
        // check whether a local account exists for this user,
        // if so, the user can still login locally.
        boolean localAccountExists = isOnline && serverOnline ? false : new AccountDataController().db.accountDao.get(email, password) != null;

        // Three outcomes follow: a full server login, a local login, or an offline error code.
        if ( isOnline && serverOnline || localAccountExists) {
        	
	        if ( isOnline && serverOnline ) {
	            MobileDevice mobileDevice = MobileDevice.getInstance();
	
	            // Execute login at the server
	            HttpResponse res = HttpFactory.login(email, password, mobileDevice).execute();
	
	            // A rejected login returns the HTTP status itself; for example, 401 or 409 makes
	            // onError show the invalid-credentials dialog.
	            if (!res.isOk()) {
	                return res.responseCode;
	            }
	
	            // 1. Parse the Account response and assign it to a new SmartHomeContext object.
	            String json = res.body;
	            // The custom adapters for Account, Gateway and Home, together with the
	            // annotation-based exclusion strategy, decide how the account response is read.
	            Gson gson = new GsonBuilder().setExclusionStrategies(new AnnotationExclusionStrategy())
	                    .disableHtmlEscaping().registerTypeAdapter(Account.class, new Account.Adapter())
	                    .registerTypeAdapter(Gateway.class, new Gateway.Adapter())
	                    .registerTypeAdapter(Home.class, new Home.Adapter())
	                    .create();
	            final Account account = gson.fromJson(json, Account.class);
	            // The credentials typed by the user are set on the parsed account, which is later
	            // stored with them.
	            account.email = email;
	            account.password = password;
	            
	            // Create a SmartHomeContext object with the Account object
	            boolean ics2000System = !account.getGateways().isEmpty();
	            // ics2000System is true when the account lists at least one gateway, and it later
	            // selects the application state.
	            SmartHomeContext smartHomeContext = new SmartHomeContext(account);
	            Log.d("SmartHomeContext created (" + smartHomeContext + ")");
	            
	            // Retrieve the updates for the current context ONLY if this account relates to a Smart Home
	            if (ics2000System) {
	                // 2. Save an instance to the first gateway.
	                Gateway gateway = account.getGateways().get(0);
	                // Only the first gateway is used, even when the account lists several. An
	                // account with no gateways skips this whole block and ends in the IPCam state.
	                smartHomeContext.setGateway(gateway);
	
	                // 3. Get the updates of this gateway, for this we need an account and a Gateway and 
	                // using the getUpdates() from the HttpFactory, execute it, and retrieve the HttpResponse.
	                res = HttpFactory.getUpdates(account, gateway).execute();
	                // From here on, failures throw GeneralTaskException carrying the HTTP status
	                // instead of returning it, so they leave call() through the exception path.
	                if (!res.isOk()) {
	                    throw new GeneralTaskException(res.responseCode);
	                }
	
	                // 4. Parse the updates from json
	                byte[] aesKey = gateway.aesKey;
	                CloudParser parser = new CloudParser();
	                // The parser receives the gateway's aesKey along with the body, and the
	                // resulting updates are applied to the Home that belongs to this gateway.
	                List<Update> updates = parser.fromJson(aesKey, res.body);
	
	                // Process all updates in the home of this gateway
	                account.getHome(gateway).processUpdates(updates);
	
	                // 5. Get the settings for the gateway
	                res = HttpFactory.getSettings(smartHomeContext).execute();
	
	                if (!res.isOk()) {
	                    throw new GeneralTaskException(res.responseCode);
	                }
	
	                String jsonSettings = res.body;
	                Gateway settingsGateway = smartHomeContext.gateway;
	                // The settings body is read as a flat string map. Gson yields null for an
	                // empty body, in which case both decoding steps are skipped.
	                Map<String, String> settings = new Gson().fromJson(jsonSettings, new TypeToken<Map<String, String>>() {}.getType());
	                if (settings != null) {
	                    // Each value is Base64 encoded: a 16 byte IV followed by the encrypted data
	                    String userSettings = settings.get("user_settings");
	                    // Each key is optional and handled independently; a missing user_settings
	                    // leaves the gateway's settings field as it was.
	                    if (userSettings != null) {
	                        byte[] data = Base64.decode(userSettings, Base64.DEFAULT);
	                        // With a 48-byte decoded value, bytes 0 to 15 become the IV and bytes
	                        // 16 to 47 the ciphertext. A value shorter than 16 bytes makes
	                        // copyOfRange throw, because its start index exceeds its end.
	                        byte[] iv = Arrays.copyOf(data, 16);
	                        settingsGateway.settings = Settings.parse(Cryptographer.decryptToString(Arrays.copyOfRange(data, 16,
	                                data.length), settingsGateway.aesKey, iv));
	                    }
	                    String deviceInfo = settings.get("device_info");
	                    if (deviceInfo != null) {
	                        byte[] data = Base64.decode(deviceInfo, Base64.DEFAULT);
	                        byte[] iv = Arrays.copyOf(data, 16);
	                        DeviceInfo info = DeviceInfo.parse(Cryptographer.decryptToString(Arrays.copyOfRange(data, 16,
	                                data.length), settingsGateway.aesKey, iv));
	                        // Only these identity fields are copied from the parsed device_info
	                        // onto the gateway; other gateway fields keep their values.
	                        settingsGateway.productNumber = info.productNumber;
	                        settingsGateway.serialNumber = info.serialNumber;
	                        settingsGateway.articleNumber = info.articleNumber;
	                        settingsGateway.firmwareVersion = info.firmwareVersion;
	                        settingsGateway.bootloaderVersion = info.bootloaderVersion;
	                        settingsGateway.hardwareVersion = info.hardwareVersion;
	                        settingsGateway.productName = info.productName;
	                    }
	                }
	                // Runs whether or not either settings value was present, after both optional
	                // blocks have filled in what they could.
	                settingsGateway.post(settingsGateway);
	            }
	            
	            // Populate data base and update application smarthome (context).
	            // Remove the database for the current smarthome context.
	            AccountDataController dataController = new AccountDataController();
	            // The delete runs before the store, so the freshly parsed account is written only
	            // after the context's existing data has been removed.
	            dataController.delete(smartHomeContext);
	            dataController.store(account);
	
	            // Clear all caches.
	            Injection.CACHE.clear();
	
	            // Clear the rules controller
	            RulesController.getInstance().clear();
	            
	            // Set the (current) smarthome instance as the loaded smarthome context
	            ApplicationContext.getInstance().smarthome = smartHomeContext;
	
	            // QueuedTask.getAccount and getDatabase read this state to choose between the
	            // smarthome field and getSmartHomeContext().
	            ApplicationContext.getInstance().setState(ics2000System ? ApplicationContext.State.ICS2000 : ApplicationContext.State.IPCam);
            	
	            // Start the notification registration service
	            Intent intent = new Intent(getContext(), RegistrationIntentService.class);
	            // The registration service receives the entered email and password plus the
	            // device's pseudoUUID as extras.
	            intent.putExtra("email", email);
	            intent.putExtra("password", password);
	            intent.putExtra("android-id", mobileDevice.pseudoUUID);
	            // Started through the application context captured in the constructor, not through
	            // the activity.
	            applicationContext.startService(intent);
	
	            // Reached only when the whole server path succeeds; the local path instead returns
	            // whatever LoginLocal.execute yields.
	            return 200;
            	
	        } else { // localAccountExists == true...
            	// No response from the server, but a local account exists
            	
            	return new LoginLocal(email, password).execute();
	        
            }
            
        } else { // (!isOnline || !serverOnline) && !localAccountExists
        	// User must connect to internet before he can login....
        	
            if (!isOnline) {
            	// Codes 4 and 6 tell onError which offline case applied: no network at all versus
            	// a network with an unreachable server.
            	return 4;
            } else if (!serverOnline) {
            	return 6;
            } else {
            	return 7;
            }
        }
    }

    @Override
    protected void onError(Integer code) {
        // Gives no feedback when the activity is missing or finishing, since showing a dialog on
        // it can fail.
        if( context == null || context.isFinishing()) {
            return;
        }
        switch (code) {
            // 401, 409 and 3 all lead to the same invalid-credentials dialog.
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_CONFLICT:
            case 3:
                Dialogs.createAlertDialog(R.string.invalid_credentials,
                        R.string.please_check_your_email_and_password, context).show();
                break;
            case 1:
                Dialogs.createAlertDialog(R.string.missing_email_address,
                        R.string.please_enter_your_email_address, context).show();
                break;
            case 2:
                Dialogs.createAlertDialog(R.string.missing_password,
                        R.string.please_enter_your_password, context).show();
                break;
            case 4:
                Dialogs.createAlertDialog(R.string.no_internet,
                        R.string.check_your_internet_connection, context).show();
                break;
            case 7:
                Dialogs.createAlertDialog(R.string.control_station_is_disconnected,
                        R.string.error_control_station_offline_message, context).show();
                break;
            case 6:
                Dialogs.createAlertDialog(R.string.server_not_reachable,
                        R.string.please_try_again_at_a_later_time, context).show();
                break;
            case 5:
                Dialogs.createAlertDialog(R.string.server_not_reachable,
                        R.string.error_invalid_server_certificate, context).show();
                break;
            // 64 gets a parse-failure toast. Any unlisted code falls to the default toast; for
            // example, 500 shows the connection_error text followed by " (500)".
            case 64:
            	Toast.makeText(applicationContext, String.format("%s (%d)", applicationContext.getString(R.string.failed_to_parse_data), code),Toast.LENGTH_LONG).show();
            	break;
            default:
                Toast.makeText(applicationContext, String.format("%s (%d)", applicationContext.getString(R.string.connection_error), code),Toast.LENGTH_LONG).show();
        }
    }
    
}
