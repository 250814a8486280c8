/*
 * Shows the settings screen for the signed-in account, its gateway, any security system and the
 * app, and sends the user's changes to the gateway or the cloud. onCreate builds every row model
 * once, and onResume starts background tasks that fetch the gateway's encrypted settings and
 * energy-module state. The onEvent handlers copy model values into those rows as the models are
 * posted, and updateView assembles the ordered row list for SettingsFragment. Clicks, switches and
 * spinners come back through the fragment callbacks, and each starts a small BaseTask inner class
 * or opens a picker activity. Picker results come back in onActivityResult.
 */
package com.veltanix.smarthome.ics2000.features.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.Theme;
import com.veltanix.smarthome.commons.activities.Themes;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.activities.WebViewActivity;
import com.veltanix.smarthome.commons.business.UpdateSetting;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.fragments.LoadingFragment;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.EntityRange;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.SectionHeader;
import com.veltanix.smarthome.commons.models.SecuritySystem;
import com.veltanix.smarthome.commons.models.Settings;
import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.EntityAction;
import com.veltanix.smarthome.commons.models.cloud.EntityInfo;
import com.veltanix.smarthome.commons.models.devices.virtual.EnergyModule;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.models.messages.MessageType;
import com.veltanix.smarthome.commons.models.settings.ButtonSetting;
import com.veltanix.smarthome.commons.models.settings.EnergyMeasuringMode;
import com.veltanix.smarthome.commons.models.settings.LedsState;
import com.veltanix.smarthome.commons.models.settings.Setting;
import com.veltanix.smarthome.commons.models.settings.SpinnerSetting;
import com.veltanix.smarthome.commons.models.settings.SwitchSetting;
import com.veltanix.smarthome.commons.net.HttpClient;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.HttpResponse;
import com.veltanix.smarthome.commons.net.Server;
import com.veltanix.smarthome.commons.parsers.json.ActionParser;
import com.veltanix.smarthome.commons.parsers.json.objects.DeviceInfo;
import com.veltanix.smarthome.commons.tasks.BaseTask;
import com.veltanix.smarthome.commons.utils.Bytes;
import com.veltanix.smarthome.commons.utils.ConnectionUtils;
import com.veltanix.smarthome.commons.utils.Cryptographer;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.ErrorHandler;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.FileLogger;
import com.veltanix.smarthome.commons.utils.SharedData;
import com.veltanix.smarthome.commons.utils.TimeUtils;
import com.veltanix.smarthome.ics2000.features.MainTabbedActivity;
import com.veltanix.smarthome.ics2000.features.rules.RulesController;
import com.veltanix.smarthome.ics2000.features.security.GetSecuritySystemTask;
import com.veltanix.smarthome.ics2000.features.security.RemoveSecuritySystemTask;
import com.veltanix.smarthome.ics2000.features.security.SecurityController;
import com.veltanix.smarthome.ics2000.features.security.UpdateSecuritySystemTask;
import com.veltanix.smarthome.login.LoginActivity;
import com.veltanix.smarthome.login.ProductsActivity;
import com.veltanix.smarthome.views.CustomActionBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives the security controller's get, remove and update results and the row events from
 * SettingsFragment. Row callbacks find the pressed row by comparing references against the fields
 * below, so every row must be the same instance that updateView put into the list.
 */
public class SettingsActivity extends TraceableActivity implements GetSecuritySystemTask.Callback, RemoveSecuritySystemTask.Callback, UpdateSecuritySystemTask.Callback, SettingsFragment.Callback {

    /**
     * Taken from the smart home context in onCreate. It is observed only between onResume and
     * onPause, and its email and password are read by UpdateConnectivity for the cloud online
     * check.
     */
    private Account account;

    /**
     * Can be null. With no gateway, onResume skips the cloud fetches and the security lookup and
     * builds the list at once, and onPause skips the matching cleanup.
     */
    private Gateway gateway;
    /**
     * Security Settings.
     */
    SecuritySystem securitySystem;
    /**
     * Application Settings.
     */
    private Setting appVersionSetting;
    private Setting appBuildSetting;
    private Setting privacyPolicySetting;
    private Setting themesSetting;
    private SwitchSetting contrastSetting;
    /**
     * Offers the same server list as gatewayBackendUrlSetting, but selecting here changes only the
     * server this app talks to. It is never sent to the gateway.
     */
    private SpinnerSetting appBackendUrlSetting;
    /**
     * Account Settings.
     */
    private Setting emailAddressSetting;
    private Setting nameSetting;
    private Setting newsletterSetting;
    private ButtonSetting logoutSetting;
    /**
     * Gateway Settings.
     */
    private Setting connectionSetting;
    private Setting ipAddressSetting;
    private Setting productNumberSetting;
    private Setting serialNumberSetting;
    private Setting macAddressSetting;
    private Setting articleNumberSetting;
    private Setting firmwareSetting;
    private Setting bootloaderSetting;
    private Setting hardwareSetting;
    private Setting zigbeeVersionSetting;
    private Setting deviceTypeVersionSetting;
    private Setting deviceNameSetting;
    private Setting homeIdSetting;
    private Setting usMagicSetting;
    private Setting usLayoutSetting;
    private Setting usVersionSetting;
    private SwitchSetting ledsSetting;
    private Setting locationSetting;
    private Setting timezoneSetting;
    private Setting dstSetting;
    private Setting energyModeSetting;
    private SpinnerSetting dsmrVersionSetting;
    private Setting pollIntervalSetting;
    private SwitchSetting firmwareAutoUpdateSetting;
    /**
     * Package-private because the confirm dialog's negative-button listener resets it after the
     * user backs out of forcing local mode.
     */
    SwitchSetting forceLocalCommunicationSetting;
    private SpinnerSetting gatewayBackendUrlSetting;
    private Setting zigbeeChannelSetting;
    private ButtonSetting rebootSetting;
    /**
     * Security Buttons.
     */
    private ButtonSetting recoverSecuritySetting;
    private ButtonSetting removeSecuritySetting;

    private ButtonSetting downloadLogFilesSetting;
    private Setting logFiltersSettings;
    private Setting feedbackSetting;
    /**
     * Holds the progress dialog shown while a security update or removal runs. Each security
     * result callback dismisses it, so it must be assigned before securityController is called.
     */
    Dialog dialog;
    /**
     * Stays null until UpdateEnergyModule succeeds. It is then observed until onPause, and
     * SetSmartMeterVersionTask writes the new DSMR value into it after a confirmed change.
     */
    EnergyModule energyModule;
    /**
     * Assigned only in onResume when a gateway exists. The security buttons appear only after a
     * security system has been found, so they never run while it is still null.
     */
    SecurityController securityController;
    /**
     * Task that fetches the gateway settings from the cloud.
     */
    private BaseTask<Void, Void> updateSettingsTask;
    /**
     * Kept in a field, like updateSettingsTask, so onPause can cancel it.
     */
    private BaseTask<Void, Void> updateEnergyModuleTask;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or document chooser returns here without doing anything, so rules are
        // not reloaded and no file is written.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request code 64 is used by the location, timezone and daylight-saving pickers in
        // onSettingPressed. After any of them saves a change, the rules are reloaded from the
        // database and published again.
        if (requestCode == 64) {
            // refresh rules.
            Home home = ApplicationContext.getInstance().getSmartHomeContext().home;
            Database database = ApplicationContext.getInstance().database;
            HomeDataController controller = new HomeDataController(database, home.id);

            List<Rule> rules = null;
            // Developer accounts get every stored rule for the home, and all other accounts get
            // only the visible ones.
            if (Debugging.isDeveloper(ApplicationContext.getInstance().getSmartHomeContext().account.email)) {
                rules = controller.db.ruleDao.getRules(controller.homeId);
            } else {
                rules = controller.db.ruleDao.getVisibleRules(controller.homeId);
            }
            // States and actions are attached before each rule is posted, so listeners receive
            // rules that are already complete.
            controller.initStates(rules);
            controller.initActions(rules);
            for (Rule rule : rules) {
                rule.post(rule);
            }
            // offer a reboot if timers or timeframes are present.
            boolean hasTimersOrTimeFrames = false;
            // One rule with at least one timer or time frame is enough to offer a reboot. For
            // example, 0 timers plus 2 time frames gives 2 > 0 and stops the scan.
            for (Rule rule : rules) {
                if (rule.timers.size() + rule.timeFrames.size() > 0) {
                    hasTimersOrTimeFrames = true;
                    break;
                }
            }
            if (hasTimersOrTimeFrames) {
                showRebootDialog(R.string.ics1000_update_timers_reboot, R.string.skip);
            }
        } else if (requestCode == 144) {
            // URI of the document chosen by the user
            final Uri uri = data.getData();
            // Request code 144 comes from the log export's create-document request, and the
            // returned URI is where the zip of log files is written.
            new SaveLogFiles(SettingsActivity.this, uri).execute();
        }
    }

    /**
     * Creates every row model here, once, with labels and fixed values only. Gateway and account
     * values arrive later through the onEvent handlers, and the list is shown by updateView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_view_with_action_bar);

        CustomActionBar customActionBar = (CustomActionBar) findViewById(R.id.action_bar);
        customActionBar.setTitle(getTitle());
        customActionBar.hideActionButton();
        customActionBar.hideBackButton();

        // The loading fragment fills the content area until updateView replaces it with the tagged
        // settings fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, LoadingFragment.newInstance()).commit();

        ApplicationContext applicationContext = ApplicationContext.getInstance();
        SmartHomeContext smartHomeContext = applicationContext.getSmartHomeContext();
        account = smartHomeContext.account;
        account.post(account);
        gateway = smartHomeContext.gateway;

        // application section
        PackageInfo packageInfo;
        try {
            // If the package cannot be looked up, the version and build rows show empty strings
            // instead of failing.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        appVersionSetting = new Setting(R.string.version, packageInfo == null ? "" : packageInfo.versionName);
        appVersionSetting.post(appVersionSetting);
        appBuildSetting = new Setting(R.string.build, packageInfo == null ? "" : String.valueOf(packageInfo.versionCode));
        appBuildSetting.post(appBuildSetting);
        privacyPolicySetting = new Setting(R.string.privacy_policy);
        privacyPolicySetting.clickable = true;
        privacyPolicySetting.post(privacyPolicySetting);
        themesSetting = new Setting(R.string.theme);
        themesSetting.setSummary(Themes.getTheme().toString());
        themesSetting.clickable = true;
        themesSetting.post(themesSetting);
        contrastSetting = new SwitchSetting(R.string.high_contrast);
        contrastSetting.setChecked(Themes.getTheme() == Theme.SMART_HOME_FLAME_CONTRAST);
        contrastSetting.post(contrastSetting);

        // This one list backs both backend spinners, so both offer the same three servers in the
        // same order.
        ArrayList<Server> backendUrls = new ArrayList<>();
        backendUrls.add(Server.GAMMA);
        backendUrls.add(Server.DELTA);
        backendUrls.add(Server.EPSILON_UNSECURED);

        appBackendUrlSetting = new SpinnerSetting(R.string.backend_url);
        appBackendUrlSetting.items = backendUrls;
        // Preselects the server this app currently uses, so the spinner opens on the active
        // choice.
        appBackendUrlSetting.setSelectedItem(HttpFactory.getCurrentServer());
        appBackendUrlSetting.post(appBackendUrlSetting);

        // Account
        emailAddressSetting = new Setting(R.string.email);
        nameSetting = new Setting(R.string.name);
        newsletterSetting = new Setting(R.string.newsletter);

        logoutSetting = new ButtonSetting(R.string.log_out);
        logoutSetting.post(logoutSetting);

        // gateway
        connectionSetting = new Setting(R.string.connection);
        ipAddressSetting = new Setting(R.string.ip_address);
        productNumberSetting = new Setting(R.string.product_number);
        serialNumberSetting = new Setting(R.string.serial_number);
        macAddressSetting = new Setting(R.string.mac);
        articleNumberSetting = new Setting(R.string.article_number);
        firmwareSetting = new Setting(R.string.firmware);
        bootloaderSetting = new Setting(R.string.bootloader);
        hardwareSetting = new Setting(R.string.hardware);
        zigbeeVersionSetting = new Setting(R.string.zigbee);
        deviceTypeVersionSetting = new Setting(R.string.device_library);
        deviceNameSetting = new Setting(R.string.name);
        homeIdSetting = new Setting(R.string.home_id);
        usMagicSetting = new Setting(R.string.settings_magic_number);
        usLayoutSetting = new Setting(R.string.settings_layout);
        usVersionSetting = new Setting(R.string.settings_version);
        ledsSetting = new SwitchSetting(R.string.status_leds);
        locationSetting = new Setting(R.string.location);
        locationSetting.clickable = true;
        timezoneSetting = new Setting(R.string.timezone);
        timezoneSetting.clickable = true;
        dstSetting = new Setting(R.string.daylight_saving_offset);
        dstSetting.clickable = true;
        energyModeSetting = new Setting(R.string.smart_meter_p1);

        ArrayList<SmartMeterVersion> smartMeterVersions = new ArrayList<>();
        smartMeterVersions.add(SmartMeterVersion.AUTO);
        smartMeterVersions.add(SmartMeterVersion.DSMR_2_2);

        // Item positions are 0 for AUTO and 1 for DSMR 2.2, which onItemSelected relies on. The
        // spinner stays disabled until onEvent(Gateway) sees an energy mode other than DISABLED.
        dsmrVersionSetting = new SpinnerSetting(R.string.smart_meter_version);
        dsmrVersionSetting.items = smartMeterVersions;
        dsmrVersionSetting.setEnabled(false);
        dsmrVersionSetting.post(dsmrVersionSetting);

        pollIntervalSetting = new Setting(R.string.poll_interval);
        firmwareAutoUpdateSetting = new SwitchSetting(R.string.firmware_auto_update);
        forceLocalCommunicationSetting = new SwitchSetting(R.string.force_local_communication);
        // Starts with no preselection. onEvent(Gateway) selects the entry that Server.match finds
        // for the gateway's stored backend URL.
        gatewayBackendUrlSetting = new SpinnerSetting(R.string.backend_url);
        gatewayBackendUrlSetting.items = backendUrls;
        gatewayBackendUrlSetting.post(gatewayBackendUrlSetting);

        zigbeeChannelSetting = new Setting(R.string.zigbee_channel);
        zigbeeChannelSetting.clickable = true;

        rebootSetting = new ButtonSetting(R.string.reboot);
        rebootSetting.post(rebootSetting);

        recoverSecuritySetting = new ButtonSetting(R.string.update_security_system);
        recoverSecuritySetting.post(recoverSecuritySetting);

        removeSecuritySetting = new ButtonSetting(R.string.delete_security_system);
        removeSecuritySetting.post(removeSecuritySetting);

        logFiltersSettings = new Setting(R.string.logging);
        logFiltersSettings.clickable = true;
        logFiltersSettings.post(logFiltersSettings);

        feedbackSetting = new Setting(R.string.send_feedback);
        feedbackSetting.clickable = true;
        feedbackSetting.post(feedbackSetting);

        downloadLogFilesSetting = new ButtonSetting(R.string.export_log_files);
        downloadLogFilesSetting.post(downloadLogFilesSetting);
    }

    /**
     * Registers this activity as an observer and starts the loads for the visible screen. With a
     * gateway, the list is built only when FetchGatewaySettingsFromCloud finishes, since that task
     * calls updateView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        account.addObserver(this);

        if (gateway != null) {
            ApplicationContext applicationContext = ApplicationContext.getInstance();
            long homeId = applicationContext.getSmartHomeContext().home.id;

            securityController = SecurityController.getInstance();
            // The result arrives through onSecuritySystemAvailable or onSecuritySystemUnavailable,
            // and it only updates the field. The security section appears at the next updateView.
            securityController.getSecuritySystem(homeId, this);

            gateway.addObserver(this);

            updateSettingsTask = new FetchGatewaySettingsFromCloud(this);
            // Both tasks run on the shared Injection executor, so they can run side by side and
            // neither waits for the other.
            updateSettingsTask.executeOnExecutor(Injection.EXECUTOR);

            updateEnergyModuleTask = new UpdateEnergyModule(this);
            updateEnergyModuleTask.executeOnExecutor(Injection.EXECUTOR);

        } else {
            updateView();
        }
    }

    /**
     * Undoes what onResume set up. Cancelling the two tasks keeps their results from being applied
     * after the screen has left the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        account.removeObserver(this);

        if (gateway != null) {
            gateway.removeObserver(this);
            updateSettingsTask.cancel(true);
            updateEnergyModuleTask.cancel(true);
            // The energy module is observed only if UpdateEnergyModule got as far as registering
            // it.
            if (energyModule != null) {
                energyModule.removeObserver(this);
            }
        }
    }

    @Override
    public final void onSecuritySystemAvailable(SecuritySystem securitySystem) {
        // Only the field is set. The security rows appear the next time updateView runs, for
        // example when the gateway settings fetch completes.
        this.securitySystem = securitySystem;
    }

    @Override
    public final void onSecuritySystemUnavailable(int errorCode) {
        // Cleared before the finishing check, so a later updateView leaves out the security
        // section even if no dialog is shown.
        securitySystem = null;

        if (isFinishing()) {
            return;
        }

        // no security system present: nothing to report
        if (errorCode == 9437185) {
            return;
        }

        new ErrorHandler(this).showDialog(errorCode);
    }

    /**
     * Rebuilds the ordered row list from the current fields: account, then the gateway and
     * security sections when the account has gateways, then app, then developer-only support. It
     * creates the settings fragment the first time and hands the new list to the existing fragment
     * after that.
     */
    private void updateView() {
        if (isFinishing()) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        SettingsFragment settingsFragment = (SettingsFragment) fragmentManager.findFragmentByTag("SETTINGS_FRAGMENT");

        // Read into a local once so the null check and the isFuturistic call below use the same
        // object.
        SecuritySystem securitySystem = this.securitySystem;

        ArrayList<Observable> models = new ArrayList<>();

        models.add(new SectionHeader(R.string.account));
        models.add(nameSetting);
        models.add(emailAddressSetting);
        models.add(newsletterSetting);
        models.add(logoutSetting);

        // Developer mode adds the network address, hardware identifiers, low-level settings and
        // backend choices to the list.
        boolean developer = Debugging.isDeveloper();

        // Assumes the gateway field is set whenever the account lists any gateway, because the
        // header below reads it.
        if (!account.getGateways().isEmpty()) {
            models.add(new SectionHeader(gateway.isIcs2000() ? R.string.ics_2000 : R.string.z1));
            models.add(connectionSetting);
            if (developer) {
                models.add(ipAddressSetting);
            }
            models.add(ledsSetting);
            models.add(locationSetting);
            models.add(timezoneSetting);
            models.add(dstSetting);
            if (developer) {
                models.add(productNumberSetting);
                models.add(serialNumberSetting);
                models.add(articleNumberSetting);
            }
            models.add(macAddressSetting);
            models.add(firmwareSetting);
            if (developer) {
                models.add(bootloaderSetting);
                models.add(hardwareSetting);
                models.add(zigbeeVersionSetting);
                models.add(deviceTypeVersionSetting);
                models.add(deviceNameSetting);
                models.add(homeIdSetting);
                models.add(usMagicSetting);
                models.add(usLayoutSetting);
                models.add(usVersionSetting);
            }
            // The smart meter rows appear only for an ICS 2000 gateway.
            if (gateway.isIcs2000()) {
                models.add(energyModeSetting);
                models.add(dsmrVersionSetting);
            }
            if (developer) {
                models.add(pollIntervalSetting);
                models.add(firmwareAutoUpdateSetting);
                models.add(forceLocalCommunicationSetting);
                models.add(gatewayBackendUrlSetting);
                models.add(zigbeeChannelSetting);
            }
            models.add(rebootSetting);

            if (securitySystem != null) {
                models.add(new SectionHeader(R.string.security));
                // A security system for which isFuturistic returns true offers only removal,
                // without the update button.
                if (!securitySystem.isFuturistic()) {
                    models.add(recoverSecuritySetting);
                }
                models.add(removeSecuritySetting);
            }
        }

        models.add(new SectionHeader(R.string.app));
        models.add(contrastSetting);
        if (developer) {
            models.add(themesSetting);
        }
        models.add(appVersionSetting);
        models.add(appBuildSetting);
        models.add(privacyPolicySetting);
        if (developer) {
            models.add(appBackendUrlSetting);
        }
        if (developer) {
            models.add(new SectionHeader(R.string.support));
            models.add(logFiltersSettings);
            models.add(feedbackSetting);
            models.add(downloadLogFilesSetting);
        }

        // updateView can run from task callbacks that arrive after the activity state was saved.
        // commitAllowingStateLoss allows the commit then, where commit would throw.
        if (settingsFragment == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.content, SettingsFragment.newInstance(models), "SETTINGS_FRAGMENT")
                    .commitAllowingStateLoss();
        } else {
            settingsFragment.update(models);
        }
    }

    /**
     * Fills the account rows from the posted account. The newsletter flag is shown as a yes or no
     * string rather than a switch.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Account account) {
        emailAddressSetting.setSummary(account.email);
        emailAddressSetting.post(emailAddressSetting);

        nameSetting.setSummary(account.username);
        nameSetting.post(nameSetting);

        newsletterSetting.setSummary(account.newsletterSubscriber ? R.string.yes : R.string.no);
        newsletterSetting.post(newsletterSetting);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EnergyModule energyModule) {
        // Reads state 16 of the module, defaulting to the auto value when it is not set. Any
        // version other than DSMR 2.2 is shown as AUTO, so a module reporting DSMR 4 displays
        // AUTO.
        SmartMeterVersion version = SmartMeterVersion.parseValue((int) energyModule.getState(16, EnergyModule.VALUE_DSMR_AUTO).longValue());
        dsmrVersionSetting.setSelectedItem(version == SmartMeterVersion.DSMR_2_2 ? SmartMeterVersion.DSMR_2_2 : SmartMeterVersion.AUTO);
        dsmrVersionSetting.post(dsmrVersionSetting);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Gateway gateway) {
        // Shows local or remote at once from the LAN flag. UpdateConnectivity then replaces that
        // with local, remote, offline or unknown.
        connectionSetting.setSummary(gateway.isAccessibleByLAN() ? R.string.local : R.string.remote);
        connectionSetting.post(connectionSetting);
        new UpdateConnectivity(this).execute();

        InetAddress inetAddress = gateway.inetAddress;

        // With no known network address, the row gets a null summary.
        ipAddressSetting.setSummary(inetAddress == null ? null : inetAddress.getHostAddress());
        ipAddressSetting.post(ipAddressSetting);

        productNumberSetting.setSummary(gateway.productNumber);
        productNumberSetting.post(productNumberSetting);

        serialNumberSetting.setSummary(gateway.serialNumber);
        serialNumberSetting.post(serialNumberSetting);

        macAddressSetting.setSummary(gateway.getMacAddressString());
        macAddressSetting.post(macAddressSetting);

        articleNumberSetting.setSummary(gateway.articleNumber);
        articleNumberSetting.post(articleNumberSetting);

        firmwareSetting.setSummary(gateway.firmwareVersion);
        firmwareSetting.post(firmwareSetting);

        bootloaderSetting.setSummary(gateway.bootloaderVersion);
        bootloaderSetting.post(bootloaderSetting);

        hardwareSetting.setSummary(gateway.hardwareVersion);
        hardwareSetting.post(hardwareSetting);

        zigbeeVersionSetting.setSummary(gateway.zigbeeVersion);
        zigbeeVersionSetting.post(zigbeeVersionSetting);

        deviceTypeVersionSetting.setSummary(gateway.deviceTypeVersion);
        deviceTypeVersionSetting.post(deviceTypeVersionSetting);

        // Gateway settings must be non-null here, since every row below reads from them.
        Settings settings = gateway.settings;
        deviceNameSetting.setSummary(settings.deviceName);
        deviceNameSetting.post(deviceNameSetting);

        // Each optional number becomes a null summary when absent, and otherwise its decimal text.
        homeIdSetting.setSummary(settings.homeId == null ? null : String.valueOf(settings.homeId));
        homeIdSetting.post(homeIdSetting);

        usMagicSetting.setSummary(settings.settingsMagicNumber == null ? null : String.valueOf(settings.settingsMagicNumber));
        usMagicSetting.post(usMagicSetting);

        usLayoutSetting.setSummary(settings.layout == null ? null : String.valueOf(settings.layout));
        usLayoutSetting.post(usLayoutSetting);

        usVersionSetting.setSummary(settings.version == null ? null : String.valueOf(settings.version));
        usVersionSetting.post(usVersionSetting);

        ledsSetting.setChecked(settings.ledState == LedsState.ON);
        ledsSetting.post(ledsSetting);

        Location location = settings.location;
        if (location != null) {
            // Reverse geocoding runs in UpdateLocation, which sets the summary later. Posting
            // right away only refreshes the row with its current summary.
            new UpdateLocation(this, location).execute();
        } else {
            locationSetting.setSummary(R.string.unknown);
        }
        locationSetting.post(locationSetting);

        TimeZone timezone = null;
        if (settings.timezone != null) {
            // settings.timezone holds an offset in minutes, converted here to milliseconds. For
            // example, 60 gives 3,600,000 ms, and the first zone ID with that raw offset is used.
            String[] timezones = TimeZone.getAvailableIDs(settings.timezone * 60 * 1000);
            if (timezones.length > 0) {
                timezone = TimeZone.getTimeZone(timezones[0]);
            }
        }
        // With no ID from the first lookup, every zone is scanned for the same raw offset. The
        // summary is then a GMT offset string, or null when no zone matches or no offset is
        // stored.
        if (timezone == null) {
            if (settings.timezone != null) {
                int offset = settings.timezone * 60 * 1000;
                for (String id : TimeZone.getAvailableIDs()) {
                    TimeZone candidate = TimeZone.getTimeZone(id);
                    if (candidate.getRawOffset() == offset) {
                        timezone = candidate;
                        break;
                    }
                }
            }
            timezoneSetting.setSummary(timezone == null ? null : TimeUtils.createGmtOffsetString(timezone.getRawOffset()));
        } else {
            // A matched zone is shown by its short standard-time name in the device locale.
            timezoneSetting.setSummary(timezone.getDisplayName(false, TimeZone.SHORT, Locale.getDefault()));
        }
        timezoneSetting.post(timezoneSetting);

        // A missing DST offset counts as 0 and shows the none string. A value of 60 shows as 60
        // followed by the minutes label.
        int dst = settings.dstOffset == null ? 0 : settings.dstOffset;

        dstSetting.setSummary(dst == 0 ? getString(R.string.none) : String.format(Locale.US, "%d %s", dst, getString(R.string.minutes)));
        dstSetting.post(dstSetting);

        EnergyMeasuringMode energyMode = settings.energyMeasuringMode;

        energyModeSetting.setSummary(energyMode == null ? null : energyMode.toString());
        energyModeSetting.post(energyModeSetting);

        // The DSMR spinner is enabled unless the mode is DISABLED, so a missing mode (null) still
        // enables it.
        dsmrVersionSetting.setEnabled(energyMode != EnergyMeasuringMode.DISABLED);
        dsmrVersionSetting.post(dsmrVersionSetting);

        pollIntervalSetting.setSummary(settings.pollInterval != null ? String.valueOf(settings.pollInterval) : null);
        pollIntervalSetting.post(pollIntervalSetting);

        // The stored flag is inverted. Null and 1 leave the switch unchecked, and 0 or any other
        // value checks it.
        firmwareAutoUpdateSetting.setChecked(!(settings.firmwareAutoUpdateDisabled == null || settings.firmwareAutoUpdateDisabled == 1));
        firmwareAutoUpdateSetting.post(firmwareAutoUpdateSetting);

        // Checked only when localMode is exactly 1. Null and 0 both show unchecked.
        forceLocalCommunicationSetting.setChecked(settings.localMode != null && settings.localMode == 1);
        forceLocalCommunicationSetting.post(forceLocalCommunicationSetting);

        Server currentBackendUrl = Server.match(settings.backendUrl);
        gatewayBackendUrlSetting.setSelectedItem(currentBackendUrl);
        gatewayBackendUrlSetting.post(gatewayBackendUrlSetting);

        // A missing channel gives an empty summary, not the text null.
        zigbeeChannelSetting.setSummary(String.format(Locale.US, "%s", settings.zigbeeChannel != null ? settings.zigbeeChannel : ""));
        zigbeeChannelSetting.post(zigbeeChannelSetting);
    }

    /**
     * Opens the screen for the clicked row, found by reference comparison. The location, timezone
     * and DST pickers start for result with code 64, so a saved change triggers the rule reload in
     * onActivityResult. The other screens start without a result.
     */
    @Override
    public final void onSettingPressed(Setting setting) {
        if (setting == locationSetting) {
            final Intent intent = new Intent(this, MapsActivity.class);
            Location location = gateway.settings.location;
            // Passes the gateway's current coordinates when it has any, and otherwise starts the
            // map with no position extras.
            if (location != null) {
                intent.putExtra(Extras.EXTRA_LATITUDE, location.getLatitude());
                intent.putExtra(Extras.EXTRA_LONGITUDE, location.getLongitude());
            }
            startActivityForResult(intent, 64);
        } else if (setting == timezoneSetting) {
            final Intent intent = new Intent(this, TimeZoneActivity.class);
            startActivityForResult(intent, 64);
        } else if (setting == dstSetting) {
            final Intent intent = new Intent(this, DayLightSavingActivity.class);
            if (gateway.settings.dstOffset != null) {
                intent.putExtra(Extras.EXTRA_VALUE, gateway.settings.dstOffset);
            }
            startActivityForResult(intent, 64);
        } else if (setting == zigbeeChannelSetting) {
            final Intent intent = new Intent(this, ZigbeeChannelActivity.class);
            startActivity(intent);
        } else if (setting == feedbackSetting) {
            final Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
        } else if (setting == logFiltersSettings) {
            final Intent intent = new Intent(this, LogFilterActivity.class);
            startActivity(intent);
        } else if (setting == privacyPolicySetting) {
            // The privacy policy address comes from HttpFactory and is shown in the app's own
            // WebViewActivity through the url extra.
            final Uri redirectUri = HttpFactory.getRedirectUri(HttpFactory.Category.PRIVACY, HttpFactory.Item.ICS2000);
            final Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", redirectUri.toString());
            startActivity(intent);
        } else if (setting == themesSetting) {
            startActivity(new Intent(this, ThemesActivity.class));
        }
    }

    @Override
    public final void onButtonPressed(ButtonSetting setting) {
        // Logging out clears the stored password and gateway state and empties the shared cache
        // and rules controller before opening the product chooser. finish removes this screen from
        // the back stack.
        if (setting == logoutSetting) {
            SharedData sharedData = new SharedData(this);
            sharedData.setPassword(null);
            sharedData.setGateway(LoginActivity.State.NONE);
            Injection.CACHE.clear();
            RulesController.getInstance().clear();
            startActivity(new Intent(this, ProductsActivity.class));
            finish();
        } else if (setting == recoverSecuritySetting) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.update_security_system);
            builder.setMessage(R.string.security_system_update_confirmation);
            // The progress dialog cannot be cancelled by the user, so it stays up until the update
            // callback dismisses it.
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // show dialog.
                    ProgressDialog progressDialog = Dialogs.createProgressDialog(SettingsActivity.this);
                    progressDialog.setTitle(R.string.configuring_security_system);
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    SettingsActivity.this.dialog = progressDialog;
                    SettingsActivity.this.dialog.show();
                    securityController.updateSecuritySystem(securitySystem, SettingsActivity.this);
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.back), null);
            builder.setCancelable(true);
            builder.show();
        } else if (setting == removeSecuritySetting) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.delete_security_system);
            builder.setMessage(R.string.security_system_and_settings_delete_notice);
            // The deletion starts only after confirmation, and its result comes back in
            // onSecuritySystemRemoved or onSecuritySystemRemoveFailed.
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ProgressDialog progressDialog = Dialogs.createProgressDialog(SettingsActivity.this);
                    progressDialog.setTitle(R.string.deleting_security_system);
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    SettingsActivity.this.dialog = progressDialog;
                    SettingsActivity.this.dialog.show();
                    securityController.removeSecuritySystem(securitySystem, SettingsActivity.this);
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.back), null);
            builder.setCancelable(true);
            builder.show();
        } else if (setting == rebootSetting) {
            showRebootDialog(R.string.settings_control_station_reboot_confirmation, R.string.back);
        } else if (setting == downloadLogFilesSetting) {
            // Exporting needs at least one log file. The system document creator, available from
            // KitKat (API 19), asks where to save a zip. The suggested name is logs_ followed by
            // the current time in the yyyy-MM-dd HH:mm:ss pattern.
            int logs = FileLogger.getLogFiles().length;
            if (logs > 0) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String formattedDate = dateFormat.format(System.currentTimeMillis());
                String zipFileName = String.format(Locale.US, "logs_%s", formattedDate);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                            .addCategory(Intent.CATEGORY_OPENABLE)
                            .setType("application/zip")
                            .putExtra(Intent.EXTRA_TITLE, zipFileName);
                    // The chosen URI comes back in onActivityResult under code 144, and
                    // SaveLogFiles writes the archive there.
                    startActivityForResult(intent, 144);
                } else {
                    Toast.makeText(this, "Only supported on Android 4.4", Toast.LENGTH_LONG).show();
                }
            } else
                Toast.makeText(this, "No logs to save", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onSecuritySystemUpdated(SecuritySystem securitySystem) {
        // Dismisses the progress dialog opened by the update confirmation. The view is not
        // rebuilt, since the set of security rows stays the same.
        dialog.dismiss();
        this.securitySystem = securitySystem;
    }

    @Override
    public final void onSecuritySystemUpdateFailed(int errorCode) {
        dialog.dismiss();
        new UpdateSecuritySystemTask.ErrorHandler(this).showDialog(errorCode);
    }

    @Override
    public final void onSecuritySystemUpdateFailed(int errorCode, SecuritySystem updatedSecuritySystem) {
        // A partly failed update still gives back an updated system. It is stored the same way as
        // a success, and then the error is shown.
        onSecuritySystemUpdated(updatedSecuritySystem);
        new UpdateSecuritySystemTask.ErrorHandler(this).showDialog(errorCode);
    }

    @Override
    public final void onSecuritySystemRemoved() {
        // Cleared before updateView so the rebuilt list drops the security section. Cached data is
        // then discarded.
        securitySystem = null;
        dialog.dismiss();
        updateView();
        clearDirtyCache();
    }

    @Override
    public final void onSecuritySystemRemoveFailed(int errorCode) {
        dialog.dismiss();
        // Rebuilds the list and clears caches even on failure, then reports the error code.
        updateView();
        clearDirtyCache();

        new ErrorHandler(this).showDialog(errorCode);
    }

    /**
     * Empties the shared injection cache and the rules controller. Logout clears the same two.
     */
    private static void clearDirtyCache() {
        Injection.CACHE.clear();
        RulesController.getInstance().clear();
    }

    /**
     * Used both by the reboot button and after a rule reload when timers exist. Only the message
     * and the cancel label differ. Confirming sends the reboot through RebootTask.
     */
    private void showRebootDialog(int message, int cancelText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.reboot);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.reboot, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new RebootTask(SettingsActivity.this).execute();
            }
        });
        builder.setNegativeButton(cancelText, null);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Each switch sends a fresh Settings object with only its own field set, so the update carries
     * just that one change. The contrast switch changes the theme locally instead.
     */
    @Override
    public final void onCheckedChanged(SwitchSetting setting, boolean isChecked) {
        if (setting == ledsSetting) {
            Settings settings = new Settings();
            settings.ledState = isChecked ? LedsState.ON : LedsState.OFF;
            new UpdateSettingTask(this, settings).execute();
        } else if (setting == firmwareAutoUpdateSetting) {
            Settings settings = new Settings();
            // The gateway stores a disabled flag, so checked sends 0 and unchecked sends 1.
            settings.firmwareAutoUpdateDisabled = isChecked ? 0 : 1;
            new UpdateSettingTask(this, settings).execute();
        } else if (setting == forceLocalCommunicationSetting) {
            // Enabling forced local mode sends 1 only after the user confirms. Choosing back
            // resets the switch because the fragment already shows it checked. Disabling sends 0
            // at once.
            if (isChecked) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.force_local_communication);
                builder.setMessage(R.string.ics1000_force_local_communication);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Settings settings = new Settings();
                        settings.setLocalMode(1);
                        new UpdateSettingTask(SettingsActivity.this, settings).execute();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        forceLocalCommunicationSetting.setChecked(false);
                        forceLocalCommunicationSetting.post(forceLocalCommunicationSetting);
                    }
                });
                builder.setCancelable(true);
                builder.show();
            } else {
                Settings settings = new Settings();
                settings.setLocalMode(0);
                new UpdateSettingTask(this, settings).execute();
            }
        } else if (setting == contrastSetting) {
            Theme theme = Themes.getTheme();
            Theme newTheme = isChecked ? Theme.SMART_HOME_FLAME_CONTRAST : Theme.SMART_HOME_FLAME;
            // Nothing happens when the chosen theme is already active. Otherwise the theme is
            // saved and applied, and the main activity restarts in a new task on the settings tab
            // so every screen picks up the new theme.
            if (theme != newTheme) {
                SharedData sharedData = new SharedData(this);
                sharedData.setTheme(newTheme);
                Themes.setTheme(newTheme);
                Intent intent = new Intent(this, MainTabbedActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Extras.EXTRA_TAB_TO_OPEN, "settings");
                startActivity(intent);

            }
        }
    }

    @Override
    public final void onItemSelected(SpinnerSetting setting, int position) {
        if (setting == dsmrVersionSetting) {
            // The position maps to a version through SmartMeterVersion.parse. With the items
            // above, position 0 is AUTO and is sent as DSMR 4, and position 1 is sent as DSMR 2.2.
            SmartMeterVersion version = SmartMeterVersion.parse(position);
            // anything other than DSMR 2.2 is sent as DSMR 4.
            SmartMeterVersion parsedVersion = version == SmartMeterVersion.DSMR_2_2 ? SmartMeterVersion.DSMR_2_2 : SmartMeterVersion.DSMR_4;
            new SetSmartMeterVersionTask(this, parsedVersion).execute();
        } else if (setting == appBackendUrlSetting) {
            // The app server changes at once and, with a gateway, the gateway settings are fetched
            // again from it. The field is replaced so that onPause cancels this newer task.
            setting.selection = position;
            HttpFactory.setCurrentServer((Server) appBackendUrlSetting.getSelectedItem());

            if (gateway != null) {
                updateSettingsTask = new FetchGatewaySettingsFromCloud(this);
                updateSettingsTask.execute();
            }
        } else if (setting == gatewayBackendUrlSetting) {
            // The selection is stored on the row, then the chosen server is sent to the gateway as
            // its backend.
            setting.selection = position;
            Server backendUrl = (Server) gatewayBackendUrlSetting.getSelectedItem();
            new UpdateBackendServerTask(this, backendUrl).execute();
        }
    }

    /**
     * Loads the P1 energy module's current state. It fetches the entity's status from the cloud,
     * decrypts it with the gateway's AES key, and runs it as an action to apply the state. When
     * the action's entity is an energy module, that module is published and observed by the
     * activity.
     */
    private final class UpdateEnergyModule extends BaseTask<Void, Void> {

        private EntityAction action;

        public UpdateEnergyModule(Activity activity) {
            super(activity);
        }

        @Override
        protected Integer call() throws Exception {
            ApplicationContext applicationContext = ApplicationContext.getInstance();
            SmartHomeContext smartHomeContext = applicationContext.getSmartHomeContext();
            HttpResponse response = HttpFactory.checkEntityVersion(smartHomeContext, EntityRange.P1_MODULE.MIN).execute();

            if (!response.isOk()) {
                // A non-OK HTTP response fails the task with the response code.
                throw new GeneralTaskException(response.responseCode);
            }
            EntityInfo entity = EntityInfo.parse(response.body);
            byte[] fullBytes = Base64.decode(entity.statusData, Base64.DEFAULT);
            // the first 16 bytes hold the IV
            byte[] iv = Arrays.copyOf(fullBytes, 16);
            // A status of 16 bytes or fewer has nothing after the IV, so the task ends with -2. A
            // 48-byte status, for example, yields a 16-byte IV and 32 bytes of ciphertext.
            if (fullBytes.length <= 16) {
                return -2;
            }
            byte[] actionBytes = Arrays.copyOfRange(fullBytes, 16, fullBytes.length);

            String actionJson = Cryptographer.decryptToString(actionBytes, smartHomeContext.gateway.aesKey, iv);

            ActionParser actionParser = new ActionParser();
            Database database = applicationContext.database;
            HomeDataController homeData = new HomeDataController(database, smartHomeContext.home.id);
            action = actionParser.fromJson(actionJson, homeData);
            action.execute();

            return 200;
        }

        @Override
        protected final void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (SettingsActivity.this.isFinishing()) {
                return;
            }
            if (action != null) {
                SimpleObservable observable = action.entity;
                if (observable instanceof EnergyModule) {
                    observable.post(observable);
                    energyModule = (EnergyModule) observable;
                    energyModule.addObserver(SettingsActivity.this);
                }
            }
        }

        @Override
        protected void onError(Integer result) {
        }
    }

    /**
     * Writes every log file as its own entry into a single zip at the document URI the user chose.
     */
    private final class SaveLogFiles extends BaseTask<Void, Void> {

        private Uri uri;

        public SaveLogFiles(Activity activity, Uri uri) {
            super(activity);
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            ProgressDialog progressDialog = Dialogs.createProgressDialog(getContext());
            progressDialog.setTitle(R.string.saving_files);
            progressDialog.setMessage(getContext().getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            setDialog(progressDialog);

            super.onPreExecute();
        }

        @Override
        protected Integer call() throws Exception {
            File[] files = FileLogger.getLogFiles();
            if (files.length > 0) {
                // Opens the chosen document for writing and wraps its file descriptor in a stream.
                ParcelFileDescriptor parcelFileDescriptor = SettingsActivity.this.getContentResolver().openFileDescriptor(uri, "w");
                FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());


                ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));

                // Each file is copied in chunks of up to 2048 bytes. A 5000-byte file is written
                // as 2048, 2048 and 904 bytes.
                int BUFFER = 2048;
                byte data[] = new byte[BUFFER];

                for (File file : files) {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER);

                    ZipEntry entry = new ZipEntry(file.getName());
                    zipOutputStream.putNextEntry(entry);
                    int length;
                    while ((length = bufferedInputStream.read(data, 0, BUFFER)) != -1) {
                        zipOutputStream.write(data, 0, length);
                    }
                    bufferedInputStream.close();
                }

                // Closing the zip stream writes the archive's closing directory and closes the
                // document stream beneath it.
                zipOutputStream.close();
            }


            // Reports success even when no log files exist at this point, in which case nothing is
            // written.
            return 200;
        }

        @Override
        protected void onError(Integer errorCode) {
            super.onError(errorCode);
            Toast.makeText(SettingsActivity.this, R.string.export_failed, Toast.LENGTH_LONG).show();
        }

        @Override
        protected final void onSuccess() {
            super.onSuccess();
            Toast.makeText(SettingsActivity.this, R.string.export_completed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the gateway to reboot and, on success, tells the user that it is rebooting.
     */
    private final class RebootTask extends BaseTask<Void, Void> {

        public RebootTask(Activity activity) {
            super(activity);
        }

        @Override
        protected Integer call() throws Exception {
            ApplicationContext applicationContext = ApplicationContext.getInstance();
            Home home = applicationContext.getSmartHomeContext().home;
            Gateway gateway = applicationContext.getSmartHomeContext().gateway;
            JsonObject data = new JsonObject();
            // The JSON payload is a reboot request plus a random magic integer. It is sent as
            // frame 1 of a REMOTE_REBOOT message addressed by the gateway's MAC.
            data.add("reboot", new JsonPrimitive("requested"));
            data.add("magic", new JsonPrimitive(new Random().nextInt()));
            Message controlMessage = new Message();
            controlMessage.setFrameNumber(1);
            controlMessage.setMessageType(MessageType.REMOTE_REBOOT);
            controlMessage.setMacAddress(Bytes.macAddressToBytes(gateway.macAddress));
            controlMessage.setMagicNumber();
            controlMessage.setData(data.toString());
            controlMessage.setVersion(home.versions);
            Message acknowledgement = applicationContext.getGatewayControl().send(controlMessage);
            // A reply that is not an acknowledgement fails the task with the reply's error code.
            // The home record is written back to the database only after an acknowledged send.
            if (!acknowledgement.isAcknowledge()) {
                throw new GeneralTaskException(acknowledgement.getErrorCode());
            }
            applicationContext.database.homeDao.update(home);

            return 200;
        }

        @Override
        protected final void onSuccess() {
            super.onSuccess();
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
            builder.setTitle(R.string.reboot);
            builder.setMessage(R.string.settings_rebooting_control_station);
            builder.setPositiveButton(R.string.ok, null);
            builder.setCancelable(true);
            builder.show();
        }
    }

    /**
     * Sends a new DSMR version to the P1 module's state 16 through the gateway control channel.
     * The progress dialog is attached in the constructor, so it is ready before the task runs.
     */
    private final class SetSmartMeterVersionTask extends BaseTask<Void, Void> {

        private SmartMeterVersion smartMeterVersion;

        public SetSmartMeterVersionTask(Activity activity, SmartMeterVersion smartMeterVersion) {
            super(activity);
            this.smartMeterVersion = smartMeterVersion;
            ProgressDialog progressDialog = Dialogs.createProgressDialog(getContext());
            progressDialog.setTitle(R.string.updating_dsmr_version);
            progressDialog.setMessage(getContext().getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            setDialog(progressDialog);
        }

        @Override
        protected Integer call() throws Exception {
            ApplicationContext applicationContext = ApplicationContext.getInstance();
            SmartHomeContext smartHomeContext = applicationContext.getSmartHomeContext();
            Gateway gateway = smartHomeContext.gateway;
            // The module sent to is the home's entity at the P1 range minimum, not the activity's
            // energyModule field.
            EnergyModule energyModule = (EnergyModule) smartHomeContext.home.getEntity(EntityRange.P1_MODULE.MIN);
            Action action = new Action(energyModule, 16, smartMeterVersion.value);
            Message message = new MessageFactory(gateway).createControlMessage(action);
            Message acknowledgement = applicationContext.getGatewayControl().send(message);
            if (!acknowledgement.isAcknowledge()) {
                throw new GeneralTaskException(acknowledgement.getErrorCode());
            }

            return 200;
        }

        @Override
        protected final void onSuccess() {

            super.onSuccess();
            // Updates the observed module only when UpdateEnergyModule supplied one. Posting it
            // sends the new value back into the DSMR row through onEvent(EnergyModule).
            if (energyModule != null) {
                energyModule.setState(16, smartMeterVersion.value);
                energyModule.post(energyModule);
            }
        }
    }

    /**
     * Works out the connection label, starting from unknown. It shows local when on Wi-Fi and the
     * gateway is reachable by LAN. Otherwise, when the current server is online, it asks the cloud
     * whether the gateway is online. If neither holds, the label stays unknown.
     */
    private final class UpdateConnectivity extends BaseTask<Void, Void> {

        private int resourceId = R.string.unknown;

        public UpdateConnectivity(Activity activity) {
            super(activity);
        }

        @Override
        protected Integer call() throws Exception {
            if (ConnectionUtils.isWifiConnected(SettingsActivity.this) && gateway.isAccessibleByLAN()) {
                resourceId = R.string.local;
            } else if (ConnectionUtils.isCurrentServerOnline()) {
                HttpResponse response = HttpFactory.isIcsOnline(account.email, gateway.getMacAddressString(), account.password).execute();
                if (!response.isOk()) {
                    // A failed cloud check ends the task with -2 and leaves the label unchanged.
                    return -2;
                }

                Gson gson = new Gson();
                List<Object> objects = gson.fromJson(response.body, new TypeToken<List<Object>>() {}.getType());
                // The reply is read as a JSON array with more than two elements whose second
                // element is a string. For example, ["a","true","b"] gives remote, and
                // ["a","false","b"] or a two-element array gives offline.
                boolean online = objects.size() > 2 && objects.get(1) instanceof String && Boolean.parseBoolean((String) objects.get(1));
                resourceId = online ? R.string.remote : R.string.offline;
            }

            return 200;
        }

        @Override
        protected final void onSuccess() {
            super.onSuccess();
            connectionSetting.setSummary(resourceId);
            connectionSetting.post(connectionSetting);
        }

        @Override
        protected void onError(Integer errorCode) {
            // Error 114 is ignored, so no error is shown and the row keeps the local or remote
            // text set in onEvent(Gateway). Other codes go to the base handling.
            if (errorCode == 114) {
                return;
            }
            super.onError(errorCode);
        }
    }

    /**
     * Turns the gateway's coordinates into a readable place for the location row, asking the
     * geocoder for at most one address.
     */
    private final class UpdateLocation extends BaseTask<Void, Void> {

        private Location location;
        private String summary;

        public UpdateLocation(Activity activity, Location location) {
            super(activity);
            this.location = location;
        }

        @Override
        protected Integer call() throws Exception {
            Geocoder geocoder = new Geocoder(SettingsActivity.this, Locale.getDefault());

            try {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);

                    String city = address.getLocality();
                    String street = address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : null;

                    if (city == null) {
                        // Without a city, the coordinates are shown to two decimals. Locale.US
                        // keeps a dot separator, so 52.3702, 4.8952 becomes 52.37, 4.90.
                        summary = String.format(Locale.US, "%.2f, %.2f", location.getLatitude(), location.getLongitude());
                    } else {
                        summary = street != null ? String.format(Locale.US, "%s, %s", street, city) : city;
                    }
                } else {
                    summary = String.format(Locale.US, "%.2f, %.2f", location.getLatitude(), location.getLongitude());
                }

            } catch (IOException e) {
                // A geocoder I/O failure falls back to the same coordinate text, so the task still
                // succeeds.
                e.printStackTrace();
                summary = String.format(Locale.US, "%.2f, %.2f", location.getLatitude(), location.getLongitude());
            }

            return 200;
        }

        @Override
        protected final void onSuccess() {
            super.onSuccess();
            locationSetting.setSummary(summary);
            locationSetting.post(locationSetting);
        }
    }

    /**
     * Fetches the gateway's settings and device info from the cloud, decrypts both with the
     * gateway AES key, and copies them onto the shared gateway object. It then publishes the
     * gateway and builds the list.
     */
    private final class FetchGatewaySettingsFromCloud extends BaseTask<Void, Void> {

        private Settings settings;
        private DeviceInfo info;

        public FetchGatewaySettingsFromCloud(Activity activity) {
            super(activity);
        }

        @Override
        protected Integer call() throws Exception {
            ApplicationContext applicationContext = ApplicationContext.getInstance();
            SmartHomeContext smartHomeContext = applicationContext.getSmartHomeContext();
            HttpResponse response = HttpFactory.getSettings(smartHomeContext).execute();

            if (!response.isOk()) {
                throw new GeneralTaskException(response.responseCode);
            }

            Gson gson = new Gson();
            // The body is read as a flat map of strings, and each missing key just leaves its
            // result null.
            Map<String, String> result = gson.fromJson(response.body, new TypeToken<Map<String, String>>() {}.getType());

            if (result != null) {
                // each value holds a 16 byte IV followed by the encrypted payload
                String userSettings = result.get("user_settings");
                if (userSettings != null) {
                    byte[] full = Base64.decode(userSettings, Base64.DEFAULT);
                    byte[] iv = Arrays.copyOf(full, 16);
                    String decrypted = Cryptographer.decryptToString(Arrays.copyOfRange(full, 16, full.length), gateway.aesKey, iv);
                    settings = Settings.parse(decrypted);
                }

                String deviceInfo = result.get("device_info");
                if (deviceInfo != null) {
                    byte[] full = Base64.decode(deviceInfo, Base64.DEFAULT);
                    byte[] iv = Arrays.copyOf(full, 16);
                    String decrypted = Cryptographer.decryptToString(Arrays.copyOfRange(full, 16, full.length), gateway.aesKey, iv);
                    info = DeviceInfo.parse(decrypted);
                }
            }

            return 200;
        }

        @Override
        protected final void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (settings != null) {
                gateway.settings = settings;
            }

            if (info != null) {
                // A primary Zigbee version of "ERR" is replaced by the secondary one.
                String zigbee = "ERR".equals(info.zigbeeVersion) ? info.zigbeeVersionSecondary : info.zigbeeVersion;

                gateway.productNumber = info.productNumber;
                gateway.serialNumber = info.serialNumber;
                gateway.articleNumber = info.articleNumber;
                gateway.firmwareVersion = info.firmwareVersion;
                gateway.bootloaderVersion = info.bootloaderVersion;
                gateway.hardwareVersion = info.hardwareVersion;
                gateway.zigbeeVersion = zigbee;
                gateway.deviceTypeVersion = info.deviceTypeVersion;
                gateway.productName = info.productName;
            }

            // Posting the gateway refreshes its rows from the values just copied, before
            // updateView places them in the list.
            gateway.post(gateway);

            updateView();
        }
    }

    /**
     * Points the gateway at the chosen backend by sending the server's host name as backendUrl.
     * The update is sent once through the current default options. Then the default server is
     * switched to the chosen one, and the same update is sent again with that server given
     * explicitly.
     */
    private final class UpdateBackendServerTask extends BaseTask<Void, Void> {

        private Server server;

        public UpdateBackendServerTask(Activity activity, Server server) {
            super(activity);
            this.server = server;
        }

        @Override
        protected Integer call() throws Exception {
            Settings settings = new Settings();
            settings.backendUrl = server.address.getHost();
            new UpdateSetting(settings).execute();
            HttpClient.DEFAULT_OPTIONS.server = server;
            new UpdateSetting(settings, server).execute();

            return 200;
        }
    }

    /**
     * Sends one partial Settings update to the gateway. On success nothing is redrawn, because the
     * switch that started it already shows the new state.
     */
    final class UpdateSettingTask extends BaseTask<Void, Void> {

        private Settings settings;

        public UpdateSettingTask(Activity activity, Settings settings) {
            super(activity);
            this.settings = settings;
        }

        @Override
        protected Integer call() throws Exception {
            new UpdateSetting(settings).execute();

            return 200;
        }
    }
}
