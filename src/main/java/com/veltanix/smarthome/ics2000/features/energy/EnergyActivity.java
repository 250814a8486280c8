/*
 * Shows a smart-meter energy summary screen that reads the P1 energy module from the local
 * database, refreshes it from the cloud and keeps eight summary rows in step with its readings.
 * onResume loads the module on a shared single-thread executor and sets a flag that makes
 * onPostResume start a cloud fetch. That fetch decrypts the module status and the gateway
 * settings, then posts the gateway. The Gateway handler picks which fragment fills the content
 * area and, when a smart meter is connected, starts a ten-second cloud poll. The executor lives
 * from onStart to onStop, so background tasks must be launched between those calls.
 */
package com.veltanix.smarthome.ics2000.features.energy;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;

import com.calex.smarthome.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.fragments.LoadingFragment;
import com.veltanix.smarthome.commons.fragments.TextFragment;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityRange;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Settings;
import com.veltanix.smarthome.commons.models.actions.EntityAction;
import com.veltanix.smarthome.commons.models.cloud.EntityInfo;
import com.veltanix.smarthome.commons.models.devices.virtual.EnergyModule;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageType;
import com.veltanix.smarthome.commons.models.settings.Setting;
import com.veltanix.smarthome.commons.net.HttpClient;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.HttpResponse;
import com.veltanix.smarthome.commons.parsers.events.StateUpdateEvent;
import com.veltanix.smarthome.commons.parsers.json.ActionParser;
import com.veltanix.smarthome.commons.parsers.json.objects.DeviceInfo;
import com.veltanix.smarthome.commons.tasks.BaseTask;
import com.veltanix.smarthome.commons.utils.Bytes;
import com.veltanix.smarthome.commons.utils.Cryptographer;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.views.CustomActionBar;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as its own swipe-to-refresh listener, summary row callback, poll callback and action bar
 * listener; the empty action bar handlers below exist only to satisfy that interface.
 */
public class EnergyActivity extends TraceableActivity implements SwipeRefreshLayout.OnRefreshListener, EnergySummaryFragment.Callback, FetchEnergyModuleDataFromCloudRunnable.Callback, CustomActionBar.ActionBarListener {

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Null until LoadEnergyModuleFromDatabase finishes; onRefresh checks for that, so a pull
     * before loading just stops the spinner.
     */
    private EnergyModule energyModule;

    /**
     * These eight rows are the same objects placed in the summary fragment's two lists, so the
     * EnergyModule handler updates what the fragment holds by changing their summaries in place.
     */
    private Setting currentElectricityConsumption;
    private Setting currentElectricityProduction;
    private Setting electricityConsumptionTotal;
    private Setting electricityProductionTotal;
    private Setting electricityConsumptionLowTariffTotal;
    private Setting electricityProductionLowTariffTotal;
    private Setting gasConsumptionTotal;
    private Setting waterConsumptionTotal;

    /**
     * Kept so onPause can cancel the running fetch and onRefresh can avoid starting a second one.
     */
    private AsyncTask fetchDataFromCloudTask;
    /**
     * Set in onResume and cleared in onPostResume, so one fetch is started per resume.
     */
    private boolean fetchDataFromCloud;

    /**
     * Kept for the activity's life and swapped into R.id.content by the Gateway handler; after
     * recreation they are found again by tag instead of being rebuilt.
     */
    private EnergySummaryFragment summaryFragment;
    private TextFragment textFragment;
    private Fragment disconnectedFragment;
    /**
     * Taken from the shared smart home context on each resume; the info button and the fetch task
     * read it.
     */
    private Gateway gateway;

    /**
     * Created in onStart and shut down in onStop; the database load, cloud fetches and the
     * periodic poll all run one at a time on its single thread.
     */
    private ScheduledExecutorService executor;
    /**
     * Set while the periodic poll is scheduled; cleared in onStop so the next Gateway event can
     * schedule it again on the new executor.
     */
    private Future updateEnergyModuleTask;

    /**
     * These keys must match the ones read back in onCreate; the rows are stored as Serializable
     * values.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SETTING_1", currentElectricityConsumption);
        outState.putSerializable("SETTING_2", currentElectricityProduction);
        outState.putSerializable("SETTING_3", electricityConsumptionTotal);
        outState.putSerializable("SETTING_4", electricityProductionTotal);
        outState.putSerializable("SETTING_5", electricityConsumptionLowTariffTotal);
        outState.putSerializable("SETTING_6", electricityProductionLowTariffTotal);
        outState.putSerializable("SETTING_7", gasConsumptionTotal);
        outState.putSerializable("SETTING_8", waterConsumptionTotal);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.energy_activity);

        CustomActionBar actionBar = (CustomActionBar)findViewById(R.id.action_bar);
        actionBar.hideBackButton();
        actionBar.hideActionButton();
        actionBar.setTitle(getTitle());
        actionBar.infoButton.setVisibility(View.VISIBLE);
        actionBar.setViewListener(this);

        // The help text depends on whether the gateway reports a connected smart meter; gateway is
        // assigned in onResume, so a click relies on the activity having resumed.
        ImageButton infoButton = (ImageButton)actionBar.findViewById(R.id.help_button);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int info;
                if (gateway.settings.isSmartMeterConnected()) {
                    info = R.string.energy_more_information_android;
                } else {
                    info = R.string.energy_pull_down_to_refresh;
                }
                showInformationDialog(R.string.usage_information, info);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // A fresh start builds rows with only a title resource; after recreation the saved rows
        // come back with their last summaries.
        if (savedInstanceState == null) {
            currentElectricityConsumption = new Setting(R.string.power_consumption);
            currentElectricityProduction = new Setting(R.string.power_production);
            electricityConsumptionTotal = new Setting(R.string.power_consumption);
            electricityProductionTotal = new Setting(R.string.power_production);
            electricityConsumptionLowTariffTotal = new Setting(R.string.power_consumed_low_tariff);
            electricityProductionLowTariffTotal = new Setting(R.string.power_produced_low_tariff);
            gasConsumptionTotal = new Setting(R.string.gas);
            waterConsumptionTotal = new Setting(R.string.water);
        } else {
            currentElectricityConsumption = (Setting) savedInstanceState.get("SETTING_1");
            currentElectricityProduction = (Setting) savedInstanceState.get("SETTING_2");
            electricityConsumptionTotal = (Setting)savedInstanceState.get("SETTING_3");
            electricityProductionTotal = (Setting)savedInstanceState.get("SETTING_4");
            electricityConsumptionLowTariffTotal = (Setting) savedInstanceState.get("SETTING_5");
            electricityProductionLowTariffTotal = (Setting) savedInstanceState.get("SETTING_6");
            gasConsumptionTotal = (Setting)savedInstanceState.get("SETTING_7");
            waterConsumptionTotal = (Setting)savedInstanceState.get("SETTING_8");
        }

        currentElectricityConsumption.post(currentElectricityConsumption);
        currentElectricityProduction.post(currentElectricityProduction);
        electricityConsumptionTotal.post(electricityConsumptionTotal);
        electricityProductionTotal.post(electricityProductionTotal);
        electricityConsumptionLowTariffTotal.post(electricityConsumptionLowTariffTotal);
        electricityProductionLowTariffTotal.post(electricityProductionLowTariffTotal);
        gasConsumptionTotal.post(gasConsumptionTotal);
        waterConsumptionTotal.post(waterConsumptionTotal);

        // The first list holds the two live power rows and the second the six running totals; the
        // summary fragment keeps them in its two separate lists and adapters.
        ArrayList<Setting> currentSettings = new ArrayList<>();
        currentSettings.add(currentElectricityConsumption);
        currentSettings.add(currentElectricityProduction);

        ArrayList<Setting> totalSettings = new ArrayList<>();
        totalSettings.add(electricityConsumptionTotal);
        totalSettings.add(electricityProductionTotal);
        totalSettings.add(electricityConsumptionLowTariffTotal);
        totalSettings.add(electricityProductionLowTariffTotal);
        totalSettings.add(gasConsumptionTotal);
        totalSettings.add(waterConsumptionTotal);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The lookup uses the same tag the Gateway handler gives the fragment when it commits it,
        // so a fragment that survived recreation is reused.
        summaryFragment = (EnergySummaryFragment)fragmentManager.findFragmentByTag("SUMMARY_FRAGMENT");
        if (summaryFragment == null) {
            summaryFragment = EnergySummaryFragment.newInstance(currentSettings, totalSettings);
        } else {
            // Hand the restored settings to the existing fragment, directly to its adapters once they exist
            if (summaryFragment.adapter1 == null) {
                summaryFragment.items1 = currentSettings;
            } else {
                summaryFragment.adapter1.items = currentSettings;
                summaryFragment.adapter1.notifyDataSetChanged();
            }
            if (summaryFragment.adapter2 == null) {
                summaryFragment.items2 = totalSettings;
            } else {
                summaryFragment.adapter2.items = totalSettings;
                summaryFragment.adapter2.notifyDataSetChanged();
            }
        }

        disconnectedFragment = fragmentManager.findFragmentByTag("DISCONNECTED_FRAGMENT");
        if (disconnectedFragment == null) {
            disconnectedFragment = EnergyDisconnectedFragment.newInstance();
        }

        textFragment = (TextFragment) fragmentManager.findFragmentByTag("TEXT_FRAGMENT");
        if (textFragment == null) {
            textFragment = TextFragment.newInstance(R.string.energy_intro);
        }

        // Until a Gateway event chooses a real screen, the content area shows a loading fragment;
        // it is added only when the area is empty, so recreation keeps the screen that was
        // showing.
        Fragment fragment = fragmentManager.findFragmentById(R.id.content);
        if (fragment == null) {
            fragmentManager = getSupportFragmentManager();
            fragment = fragmentManager.findFragmentById(R.id.content);
            if (!(fragment instanceof LoadingFragment)) {
                fragmentManager.beginTransaction()
                        .replace(R.id.content, LoadingFragment.newInstance())
                        .commit();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new executor is needed on each start because onStop shuts the old one down, and a
        // shut-down executor rejects new tasks.
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The observer added here is removed in onPause, keeping registration balanced across each
        // resume and pause.
        SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
        this.gateway = context.gateway;
        this.gateway.addObserver(this);

        // The database load and the cloud fetch queued in onPostResume share the single-thread
        // executor, so the fetch's background work starts only after the database read has
        // finished.
        new LoadEnergyModuleFromDatabase().executeOnExecutor(executor);
        fetchDataFromCloud = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (fetchDataFromCloud) {
            fetchDataFromCloudTask = new FetchDataFromCloud(this).executeOnExecutor(executor);
            fetchDataFromCloud = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // energyModule is still null if the database load has not finished, hence the check.
        gateway.removeObserver(this);
        if (energyModule != null) {
            energyModule.removeObserver(this);
        }
        if (fetchDataFromCloudTask != null) {
            // cancel(true) interrupts the thread running the fetch, which also cuts short its
            // six-second wait.
            fetchDataFromCloudTask.cancel(true);
            fetchDataFromCloudTask = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // shutdownNow cancels the periodic poll and interrupts any running task; the one-second
        // wait gives them time to stop. updateEnergyModuleTask is reset only when that wait is not
        // interrupted.
        executor.shutdownNow();
        try {
            executor.awaitTermination(1, TimeUnit.SECONDS);
            updateEnergyModuleTask = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the content screen from the gateway settings: a connected smart meter gives the
     * summary plus polling, a paired module without a meter gives the disconnected screen, and
     * anything else gives the intro text. Each replace is skipped when that fragment type already
     * shows, so repeated gateway posts commit no new transactions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Gateway gateway) {
        if (gateway.settings.isSmartMeterConnected()) {
            // The null-or-done check keeps one poll scheduled; with delay 0 and period 10 seconds
            // it fires at once, then at 10 s, 20 s and so on, until onStop shuts the executor
            // down.
            if (updateEnergyModuleTask == null || updateEnergyModuleTask.isDone()) {
                updateEnergyModuleTask = executor.scheduleAtFixedRate(new FetchEnergyModuleDataFromCloudRunnable(this), 0, 10, TimeUnit.SECONDS);
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.content);
            if (!(fragment instanceof EnergySummaryFragment)) {
                fragmentManager.beginTransaction()
                        .replace(R.id.content, summaryFragment, "SUMMARY_FRAGMENT")
                        .commit();
            }
        } else {
            if (energyModule.isPaired()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentById(R.id.content);
                if (!(fragment instanceof EnergyDisconnectedFragment)) {
                    fragmentManager.beginTransaction()
                        .replace(R.id.content, disconnectedFragment, "DISCONNECTED_FRAGMENT")
                        .commit();
                }
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentById(R.id.content);
                if (!(fragment instanceof TextFragment)) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.content, textFragment, "TEXT_FRAGMENT")
                            .commit();
                }
            }
        }
    }

    @Override
    public final void onEnergyModuleUpdateReceived(final EntityAction action) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onEventMainThread(action);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StateUpdateEvent update) {
        if (update.id == EntityRange.P1_MODULE.MIN) {
            energyModule.setStates(update.states);
            energyModule.stateVersion = update.version;
            energyModule.post(energyModule);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EntityAction action) {
        if (action != null) {
            Entity entity = action.entity;
            if (entity instanceof EnergyModule) {
                energyModule.consume(entity);
                energyModule.post(energyModule);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EnergyModule energyModule) {
        DecimalFormat decimalFormat = new DecimalFormat("0.###");

        currentElectricityConsumption.setSummary(String.format(Locale.US, "%d W", (int)energyModule.getPowerConsumed()));
        currentElectricityConsumption.post(currentElectricityConsumption);

        currentElectricityProduction.setSummary(String.format(Locale.US, "%d W", (int)energyModule.getPowerProduced()));
        currentElectricityProduction.post(currentElectricityProduction);

        electricityConsumptionTotal.setSummary(String.format(Locale.US, "%s kWh", decimalFormat.format(energyModule.getElectricityConsumedHighTariff() / 1000.0F)));
        electricityConsumptionTotal.post(electricityConsumptionTotal);

        electricityProductionTotal.setSummary(String.format(Locale.US, "%s kWh", decimalFormat.format(energyModule.getElectricityProducedHighTariff() / 1000.0F)));
        electricityProductionTotal.post(electricityProductionTotal);

        electricityConsumptionLowTariffTotal.setSummary(String.format(Locale.US, "%s kWh", decimalFormat.format(energyModule.getElectricityConsumedLowTariff() / 1000.0F)));
        electricityConsumptionLowTariffTotal.post(electricityConsumptionLowTariffTotal);

        electricityProductionLowTariffTotal.setSummary(String.format(Locale.US, "%s kWh", decimalFormat.format(energyModule.getElectricityProducedLowTariff() / 1000.0F)));
        electricityProductionLowTariffTotal.post(electricityProductionLowTariffTotal);

        gasConsumptionTotal.setSummary(String.format(Locale.US, "%s %s", decimalFormat.format(energyModule.getGasConsumed() / 1000.0F), getString(R.string.m3_android)));
        gasConsumptionTotal.post(gasConsumptionTotal);

        waterConsumptionTotal.setSummary(String.format(Locale.US, "%s %s", decimalFormat.format(energyModule.getWaterConsumed() / 1000.0F), getString(R.string.m3_android)));
        waterConsumptionTotal.post(waterConsumptionTotal);
    }

    @Override
    public void onRefresh() {
        if (energyModule == null) {
            stopRefreshing();
        } else {
            if (fetchDataFromCloudTask == null || fetchDataFromCloudTask.getStatus() == AsyncTask.Status.FINISHED) {
                fetchDataFromCloudTask = new FetchDataFromCloud(EnergyActivity.this).executeOnExecutor(executor);
            }
        }
    }

    @Override
    public final void onItemPressed(Setting setting) {
        if (setting == electricityProductionTotal) {
            showInformationDialog(setting.title, R.string.information);
        }
    }

    @Override
    public final void onDonePressed() {
        // Not used
    }

    @Override
    public final void onAddPressed() {
        // Not used
    }

    @Override
    public final void onEditPressed() {
        // Not used
    }

    @Override
    public final void onWarningPressed() {
        // Not used
    }

    /**
     * The OK button has no listener, so it only dismisses the dialog.
     */
    private void showInformationDialog(int title, int message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Reads the P1 module for the current home from the local database in the background, then on
     * the main thread registers the activity as its observer and stores it.
     */
    private final class LoadEnergyModuleFromDatabase extends AsyncTask<Void, Void, EnergyModule> {
        @Override
        protected void onPostExecute(EnergyModule result) {
            super.onPostExecute(result);
            // onPause removes the observer only when energyModule is set, which is why
            // registration and assignment happen together here.
            result.addObserver(EnergyActivity.this);
            energyModule = result;
        }

        @Override
        protected EnergyModule doInBackground(Void[] params) {
            SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
            Home home = context.home;
            Database database = ApplicationContext.getInstance().database;
            return (EnergyModule) new HomeDataController(database, home.id).getEntity(EntityRange.P1_MODULE.MIN);
        }
    }

    /**
     * Fetches the module status, the gateway's user settings and its device info from the cloud on
     * the executor thread; results are held in fields and applied to the gateway on the main
     * thread in onPostExecute.
     */
    private final class FetchDataFromCloud extends BaseTask<Void, Void> {

        private Settings settings;
        private EntityAction action;
        private DeviceInfo info;

        public FetchDataFromCloud(Activity activity) {
            super(activity);
        }

        @Override
        protected final Integer call() throws Exception {
            SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();

            // A non-OK reply aborts the task with the response code carried in the exception;
            // onError below treats 400 separately.
            HttpResponse entityResponse = HttpFactory.checkEntityVersion(context, EntityRange.P1_MODULE.MIN).execute();
            if (!entityResponse.isOk()) {
                throw new GeneralTaskException(entityResponse.responseCode);
            }
            EntityInfo entityInfo = EntityInfo.parse(entityResponse.body);
            // Example: a decoded 48-byte status splits into a 16-byte IV and 32 bytes of
            // ciphertext; 16 bytes or fewer hold no ciphertext, so the task returns 200 with
            // action still null.
            byte[] data = Base64.decode(entityInfo.statusData, Base64.DEFAULT);

            // The first 16 bytes are the IV, the rest is the encrypted status
            byte[] iv = Arrays.copyOf(data, 16);
            if (data.length <= 16) {
                return 200;
            }
            byte[] cipherText = Arrays.copyOfRange(data, 16, data.length);

            // The status is decrypted with the gateway's AES key, parsed into an action against
            // the local database and executed before the settings are read.
            String json = Cryptographer.decryptToString(cipherText, context.gateway.aesKey, iv);
            Database database = ApplicationContext.getInstance().database;
            action = ActionParser.fromJson(json, new HomeDataController(database, context.home.id));
            action.execute();

            fetchSettings();

            Entity entity = action.entity;
            if (settings != null && entity instanceof EnergyModule) {
                EnergyModule energyModule = (EnergyModule) entity;
                // When the cloud settings say no meter is connected but the module is paired, the
                // gateway is asked for its user settings with data {"user_setting":"all"}. If the
                // reply has the same message type, the task waits six seconds and reads the
                // settings again, overwriting what the first read stored.
                if (!settings.isSmartMeterConnected() && energyModule.isPaired()) {
                    Map<String, String> userSettings = new HashMap<>(1);
                    userSettings.put("user_setting", "all");
                    JSONObject jsonObject = new JSONObject(userSettings);
                    String requestData = jsonObject.toString();
                    Message message = new Message();
                    message.setFrameNumber(1);
                    message.setMessageType(MessageType.GET_USER_SETTINGS);
                    // Uses the activity's gateway field, assigned in onResume, for the target
                    // address.
                    message.setMacAddress(Bytes.macAddressToBytes(gateway.macAddress));
                    message.setMagicNumber();
                    message.setData(requestData);
                    HttpClient client = new HttpClient(ApplicationContext.getInstance().getSmartHomeContext());
                    Message response = client.send(message);
                    if (response.is(MessageType.GET_USER_SETTINGS)) {
                        Thread.sleep(6000);
                        fetchSettings();
                    }
                }
            }
            return 200;
        }

        /**
         * Reads the settings endpoint as a map of strings. Each present entry, user_settings and
         * device_info, is base64 holding a 16-byte IV followed by ciphertext, decrypted with the
         * gateway key; an absent entry leaves its field unchanged, and so does a body Gson parses
         * to null.
         */
        private void fetchSettings() throws Exception {
            HttpResponse settingsResponse = HttpFactory.getSettings(ApplicationContext.getInstance().getSmartHomeContext()).execute();
            if (!settingsResponse.isOk()) {
                throw new GeneralTaskException(settingsResponse.responseCode);
            }
            Gson gson = new Gson();
            Type mapType = new TypeToken<Map<String, String>>(){}.getType();
            Map<String, String> map = gson.fromJson(settingsResponse.body, mapType);
            if (map != null) {
                String encodedSettings = map.get("user_settings");
                if (encodedSettings != null) {
                    byte[] settingsData = Base64.decode(encodedSettings, Base64.DEFAULT);
                    byte[] settingsIv = Arrays.copyOf(settingsData, 16);
                    byte[] settingsCipherText = Arrays.copyOfRange(settingsData, 16, settingsData.length);
                    String settingsJson = Cryptographer.decryptToString(settingsCipherText, gateway.aesKey, settingsIv);
                    settings = Settings.parse(settingsJson);
                }
                String encodedDeviceInfo = map.get("device_info");
                if (encodedDeviceInfo != null) {
                    byte[] deviceData = Base64.decode(encodedDeviceInfo, Base64.DEFAULT);
                    byte[] deviceInfoIv = Arrays.copyOf(deviceData, 16);
                    byte[] deviceInfoCipherText = Arrays.copyOfRange(deviceData, 16, deviceData.length);
                    String deviceInfoJson = Cryptographer.decryptToString(deviceInfoCipherText, gateway.aesKey, deviceInfoIv);
                    info = DeviceInfo.parse(deviceInfoJson);
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            stopRefreshing();

            if (settings != null) {
                gateway.settings = settings;
            }
            if (info != null) {
                gateway.productNumber = info.productNumber;
                gateway.serialNumber = info.serialNumber;
                gateway.articleNumber = info.articleNumber;
                gateway.firmwareVersion = info.firmwareVersion;
                gateway.bootloaderVersion = info.bootloaderVersion;
                gateway.hardwareVersion = info.hardwareVersion;
                gateway.productName = info.productName;
            }

            onEventMainThread(action);
            gateway.post(gateway);
        }

        @Override
        protected void onError(Integer responseCode) {
            switch (responseCode) {
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    Log.e("Missing P1 module in cloud!");
                    break;
                default:
                    super.onError(responseCode);
                    break;
            }
        }
    }

    /**
     * Guards against being called before onCreate has found the layout.
     */
    private void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
