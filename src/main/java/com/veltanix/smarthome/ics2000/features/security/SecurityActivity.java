/*
 * Runs the security screen for one home. It loads the security system through SecurityController
 * and shows either a showcase fragment, when there is no system, or a SecurityFragment listing the
 * control view model and the devices. Arm, disarm, panic, add and delete actions go to controller
 * tasks, and this activity implements their result callbacks. Installation is a chain of
 * activities started for result, siren first and then further devices, which controller.create
 * ends. Three observer objects, added in onStart and removed in onStop, apply incoming state
 * updates to the module, the devices and the walkout scene, while scheduled tasks poll states
 * after an arm or disarm succeeds.
 */
package com.veltanix.smarthome.ics2000.features.security;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.events.TabPressedEvent;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.fragments.LoadingFragment;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.SecuritySystem;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.security.ContactSensor;
import com.veltanix.smarthome.commons.models.devices.security.MotionSensor;
import com.veltanix.smarthome.commons.models.devices.security.RemoteControl;
import com.veltanix.smarthome.commons.models.devices.security.SecurityDevice;
import com.veltanix.smarthome.commons.models.devices.security.SecurityState;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.net.AwaitStateUpdateEvent;
import com.veltanix.smarthome.commons.net.ConnectivityStatus;
import com.veltanix.smarthome.commons.net.GatewayClient;
import com.veltanix.smarthome.commons.net.HttpClient;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.MessageService;
import com.veltanix.smarthome.commons.net.UdpClient;
import com.veltanix.smarthome.commons.parsers.events.StateUpdateEvent;
import com.veltanix.smarthome.commons.tasks.BaseTask;
import com.veltanix.smarthome.commons.tasks.QueuedTask;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.ErrorHandler;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.StringHolder;
import com.veltanix.smarthome.commons.utils.Strings;
import com.veltanix.smarthome.ics2000.features.devices.GetStatesTask;
import com.veltanix.smarthome.ics2000.features.security.help.SecurityHelpActivity;
import com.veltanix.smarthome.ics2000.features.security.settings.SecuritySettingsActivity;
import com.veltanix.smarthome.views.CustomActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements one callback interface per controller task, so the controller reports results
 * straight to this activity. The fields below hold the running arm and disarm futures, the
 * scheduled refresh futures, and the flags that steer the dialog flow after each system load.
 */
public class SecurityActivity extends TraceableActivity implements SwipeRefreshLayout.OnRefreshListener, ArmSecuritySystemTask.Callback, CreateSecuritySystemTask.Callback, DisarmSecuritySystemTask.Callback, GetSecuritySystemTask.Callback, RemoveSecurityDeviceTask.Callback, RemoveSecuritySystemTask.Callback, SecuritySystemCallback, UpdateSecuritySystemTask.Callback, CustomActionBar.ActionBarListener {
    /**
     * Futures of the arm and disarm requests in flight. Each press cancels the other one, and a
     * press is ignored while its own future has not finished.
     */
    private Future armTask;
    private Future disarmTask;

    private CustomActionBar actionBar;
    private ScheduledExecutorService executor;
    private Gateway gateway;
    /**
     * Set once the siren learning screen is launched, and cleared when creation or removal reports
     * back. While it is set, onSecuritySystemAvailable shows no update dialogs, onAddDevice skips
     * the mobile data notice, and device results return under request code 49 instead of 50.
     */
    private boolean isInstallationInProgress;
    /**
     * Holds -1 when the intent carries no home id. It is passed to every controller call and
     * HomeDataController lookup in this class.
     */
    long homeId;
    SecuritySystem securitySystem;
    SecurityController controller;
    SecurityFragment securityFragment;
    /**
     * Single view model for the arm and disarm control, always the first list item in updateView.
     * The module state observer, updateStates, the arm and disarm callbacks and the walkout timer
     * all post changes through it.
     */
    SecurityControlViewModel securityControl;
    private WalkoutTimer walkoutTimer;
    private MessageService service;
    /**
     * Each updater is added to the message service only between onStart and onStop. All three read
     * the shared securitySystem field, but each filters events for a different target.
     */
    private SecuritySystemUpdater securitySystemUpdater = new SecuritySystemUpdater();
    private SecurityDeviceUpdater securityDeviceUpdater = new SecurityDeviceUpdater();
    private SecurityWalkoutTimeUpdater securityWalkoutTimeUpdater = new SecurityWalkoutTimeUpdater();

    /**
     * Futures scheduled after an arm or disarm succeeds. clearUpdateTasks cancels and empties them
     * before each new arm or disarm, and when a request fails with code -2.
     */
    private List<Future> tasks = new ArrayList<>();
    /**
     * Set when a device was added to an existing system (request 50 returning OK). The next
     * onSecuritySystemAvailable then pushes a system update plus a direct disarm and resets the
     * flag.
     */
    private boolean recreateRuleSet;

    /**
     * Set in onStart and by a press on the security tab. The next system load then either
     * refreshes states once or shows the needed update or reinstall dialog, and clears the flag.
     */
    private boolean checkForUpdates;
    /**
     * Progress dialog owned by the pending controller call. The created, updated, removed and
     * device-removed callbacks dismiss it, so it must be assigned before each such call is made.
     */
    Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_view_with_action_bar);

        FragmentManager fm = getSupportFragmentManager();
        // A loading fragment fills the content until the load started in onResume reports back and
        // updateView swaps in the real content.
        fm.beginTransaction().replace(R.id.content, LoadingFragment.newInstance()).commit();

        ApplicationContext context = ApplicationContext.getInstance();

        SmartHomeContext smartHomeContext = context.getSmartHomeContext();
        Home home = smartHomeContext.home;
        gateway = smartHomeContext.gateway;

        Intent intent = getIntent();
        homeId = intent.getLongExtra(Extras.EXTRA_HOME_ID, -1);

        securityControl = new SecurityControlViewModel();
        // The timer resumes a walkout countdown from the start time saved in onSaveInstanceState,
        // if there is one.
        walkoutTimer = new WalkoutTimer(savedInstanceState);
        // This service reference is released in onDestroy.
        service = MessageService.getInstance(home);
        executor = Injection.EXECUTOR;

        actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideBackButton();
        actionBar.setViewListener(this);

        controller = SecurityController.getInstance();
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Saved so that a recreated activity can resume the walkout countdown. The value is 0 when
        // no countdown runs; the constructor then sees an elapsed time far above 85 seconds and
        // starts nothing.
        state.putLong(Extras.EXTRA_WALKOUT_START, walkoutTimer.startTimeMillis);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer post to the view model after the activity is
        // gone.
        walkoutTimer.cancel();
        service.releaseReference();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 48 returns from the siren learning screen started by startInstallation, and codes
        // 49 and 50 return from the device option screen during and after installation. Only an OK
        // siren result continues the installation. A device result during installation always
        // reopens the next-device prompt, whatever its result code.
        if (requestCode == 48) {
            if (resultCode == RESULT_OK) {
                showNextDialog();
            }
        } else if (requestCode == 49) {
            showNextDialog();
        } else if (requestCode == 50) {
            // onResume runs after this callback, so its load sees the flag set and the controller
            // cache already cleared.
            if (resultCode == RESULT_OK) {
                recreateRuleSet = true;
                controller.cache.clear();
            }
        }
    }

    /**
     * Continues the installation after a siren or device result. It counts the home's stored
     * security devices through HomeDataController; at 26 or more it only offers to finish the
     * installation, and below that it asks whether to add another device.
     */
    private void showNextDialog() {
        Database database = ApplicationContext.getInstance().database;
        final HomeDataController controller = new HomeDataController(database, homeId);
        final SecurityActivity activity = this;

        List<Entity> devices = controller.getSecurityDevices();
        // This limit counts the devices stored for the home, while onAddDevicePressed counts
        // securitySystem.devices.
        if (devices.size() >= 26) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.maximum_devices_reached);
            builder.setMessage(R.string.security_reached_max_devices);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Yes finishes the installation. The progress dialog is stored in the field
                    // before create is called, so onSecuritySystemCreated or its failure callback
                    // can dismiss it.
                    SecurityActivity.this.dialog = createUpdateDialog();
                    SecurityActivity.this.dialog.show();

                    SecurityActivity.this.controller.create(homeId, activity);
                }
            });
            // Cancelling the limit dialog asks whether to abandon the installation. Delete removes
            // the partly set up system, while Back or cancel returns to the add-device prompt
            // rather than to this dialog.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AlertDialog.Builder cancelInstallation = new AlertDialog.Builder(SecurityActivity.this);
                    cancelInstallation.setTitle(R.string.cancel_installation);
                    cancelInstallation.setMessage(R.string.security_system_and_settings_delete_notice);
                    cancelInstallation.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ProgressDialog progressDialog = Dialogs.createProgressDialog(SecurityActivity.this);
                            progressDialog.setTitle(R.string.deleting_security_system);
                            progressDialog.setMessage(getString(R.string.please_wait));
                            progressDialog.setIndeterminate(true);
                            progressDialog.setCancelable(false);
                            // Stored so that onSecuritySystemRemoved or
                            // onSecuritySystemRemoveFailed can dismiss it.
                            SecurityActivity.this.dialog = progressDialog;
                            SecurityActivity.this.dialog.show();

                            SecurityActivity.this.controller.removeSecuritySystem(securitySystem, activity);

                        }
                    });
                    cancelInstallation.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            showAddDeviceDialog();
                        }
                    });
                    cancelInstallation.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showAddDeviceDialog();
                        }
                    });
                    cancelInstallation.show();
                }
            });
            builder.show();
        } else {
            showAddDeviceDialog();
        }
    }

    /**
     * Asks whether to add another device during installation. The user can leave it only by adding
     * a device, by finishing through controller.create, or by confirming the deletion, because
     * every other way out of the cancel prompt reopens this dialog.
     */
    void showAddDeviceDialog() {

        final SecurityActivity activity = this;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add_device);
        builder.setMessage(R.string.security_add_another_device);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Leads to onAddDevice. Its result comes back under request code 49 and calls
                // showNextDialog again, which forms the installation loop.
                onAddDevice();
            }
        });
        builder.setNeutralButton(R.string.no_im_done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SecurityActivity.this.dialog = createUpdateDialog();
                SecurityActivity.this.dialog.show();

                // Creating the system ends the installation. The result arrives in
                // onSecuritySystemCreated or onSecuritySystemCreatedFailed.
                controller.create(homeId, activity);
            }
        });
        // Shows the same abandon prompt as showNextDialog, with the same paths: deletion, or a
        // return to this dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AlertDialog.Builder cancelInstallation = new AlertDialog.Builder(SecurityActivity.this);
                cancelInstallation.setTitle(R.string.cancel_installation);
                cancelInstallation.setMessage(R.string.security_system_and_settings_delete_notice);
                cancelInstallation.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ProgressDialog progressDialog = Dialogs.createProgressDialog(SecurityActivity.this);
                        progressDialog.setTitle(R.string.deleting_security_system);
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        SecurityActivity.this.dialog = progressDialog;
                        SecurityActivity.this.dialog.show();

                        SecurityActivity.this.controller.removeSecuritySystem(securitySystem, activity);

                    }
                });
                cancelInstallation.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showAddDeviceDialog();
                    }
                });
                cancelInstallation.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showAddDeviceDialog();
                    }
                });
                cancelInstallation.show();
            }
        });
        builder.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set again on every start, so coming back to the screen rechecks whether the system needs
        // a refresh or an update.
        checkForUpdates = true;
        // The observers are removed in onStop, so state updates are applied only while the
        // activity is started.
        service.addObserver(securitySystemUpdater);
        service.addObserver(securityDeviceUpdater);
        service.addObserver(securityWalkoutTimeUpdater);
        // Registration delivers TabPressedEvent to this activity. Because the Gateway subscriber
        // is sticky, it also receives the last posted Gateway right away.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        service.removeObserver(securitySystemUpdater);
        service.removeObserver(securityDeviceUpdater);
        service.removeObserver(securityWalkoutTimeUpdater);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gateway != null) {
            // Paired with the removal in onPause.
            gateway.addObserver(this);
        }

        // Every resume reloads the system. The answer arrives in onSecuritySystemAvailable or
        // onSecuritySystemUnavailable, and both rebuild the view.
        controller.getSecuritySystem(homeId, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gateway != null) {
            gateway.removeObserver(this);
        }
    }

    /**
     * Stores the loaded system and redraws the view. Then, on a later pass of the main loop, it
     * handles a pending rule-set rebuild and the one-time update check. The create and update
     * callbacks also call it to show their result.
     */
    @Override
    public void onSecuritySystemAvailable(SecuritySystem system) {
        this.securitySystem = system;
        if (!isFinishing()) {
            updateView();

            // Posting runs this after the fragment transaction committed in updateView. The
            // runnable reads the fields when it runs, so it sees securitySystem and the flags as
            // they are at that moment.
            new Handler().post(new Runnable() {
                @Override
                public void run() {


                    // Runs after a device was added to an existing system. The update goes through
                    // the controller under the progress dialog, and at the same time a disarm
                    // message is sent straight to the gateway on the executor.
                    if (recreateRuleSet) {
                        dialog = createUpdateDialog();
                        dialog.show();

                        controller.updateSecuritySystem(securitySystem, SecurityActivity.this);

                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ApplicationContext context = ApplicationContext.getInstance();

                                    SmartHomeContext smartHomeContext = context.getSmartHomeContext();
                                    Home home = smartHomeContext.home;
                                    Gateway gateway = smartHomeContext.gateway;

                                    SecurityModule securityModule = securitySystem.securityModule;

                                    // Builds the disarm control message for the module, tags it
                                    // with the home's versions and sends it through the gateway
                                    // control. On acknowledge the module is marked disarmed
                                    // locally; otherwise the reply's error code is thrown and then
                                    // caught below.
                                    Action action = securityModule.actionFactory.disarm();
                                    MessageFactory factory = new MessageFactory(gateway);
                                    Message message = factory.createControlMessage(action);
                                    message.setVersion(home.versions);
                                    Message reply = context.getGatewayControl().send(message);
                                    if (reply.isAcknowledge()) {
                                        securityModule.setAlarmStateNow(SecurityState.DISARMED);
                                    } else {
                                        throw new GeneralTaskException(reply.getErrorCode());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // errors are ignored
                                }


                            }
                        });


                        // Cleared right after the work is started, so the rebuild runs once per
                        // flagged load whatever its outcome.
                        recreateRuleSet = false;
                    }

                    // Checks run in this order: a system too new for the app asks for an app
                    // update, a complete system gets its states refreshed in the background, a
                    // system without a siren can only be reinstalled, and anything else needs a
                    // system update. The checks are skipped during installation, but the flag is
                    // still cleared.
                    if (checkForUpdates) {
                        if (!isInstallationInProgress) {
                            if (securitySystem.isFuturistic()) {
                                showUpdateAppDialog();
                            } else if (securitySystem.isComplete()) {
                                new RefreshSecuritySystemTask(SecurityActivity.this).executeOnExecutor(executor);
                            } else if (securitySystem.getDevice(Siren.class) == null) {
                                showReinstallSecuritySystemDialog();
                            } else {
                                showUpdateSecuritySystemDialog();
                            }
                        }

                        checkForUpdates = false;
                    }
                }
            });
        }
    }

    /**
     * Clears the system so updateView shows the showcase. The view is updated for every code; only
     * the error dialog is suppressed for code 9437185.
     */
    @Override
    public void onSecuritySystemUnavailable(int errorCode) {
        this.securitySystem = null;
        if (!isFinishing()) {
            updateView();
            if (errorCode != 9437185) {
                new ErrorHandler(this).showDialog(errorCode);
            }
        }
    }

    @Override
    public void onEditPressed() {
        Intent intent = new Intent(this, SecuritySettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Starts a new installation unless the home already has 16 or more areas; in that case a
     * dialog asks to remove a room first. On mobile data the user must confirm the notice dialog
     * before installation starts.
     */
    @Override
    public void onAddPressed() {
        Database database = ApplicationContext.getInstance().database;
        HomeDataController controller = new HomeDataController(database, homeId);
        int areaCount = controller.getAreaCount();
        if (areaCount < 16) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            final ConnectivityStatus connectivityStatus = new ConnectivityStatus(activeNetworkInfo);
            // The notice appears only when ConnectivityStatus reports a mobile connection.
            // Otherwise installation starts at once.
            if (connectivityStatus.mobileConnected) {
                showMobileNoticeDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startInstallation();
                    }
                });
            } else {
                startInstallation();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.unable_to_setup_security_system);
            builder.setMessage(R.string.security_remove_room_before_installation_android);
            builder.setPositiveButton(R.string.ok, null);
            builder.setCancelable(true);
            builder.show();
        }
    }

    /**
     * Continue runs the given listener. The Wi-Fi settings button opens the system settings under
     * request code 112, which onActivityResult does not handle, so the caller's action does not
     * run on that path.
     */
    private void showMobileNoticeDialog(DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.warning)
                .setMessage(R.string.security_install_via_cloud_notice)
                .setPositiveButton(R.string._continue, listener)
                .setNeutralButton(R.string.wifi_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 112);
                    }
                })
                .show();
    }

    /**
     * Installation always begins with the siren. A new hidden Siren with group 240 goes to the
     * learning screen together with its first connect option. The flag is set after the launch, so
     * later results count as installation steps.
     */
    private void startInstallation() {
        Siren siren = new Siren();
        siren.groupId = 240;
        siren.hidden = true;
        siren.setName(getString(R.string.siren));

        Intent intent = new Intent(this, InstructionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(Extras.EXTRA_DEVICE, siren);
        intent.putExtra(Extras.EXTRA_LEARN_METHOD, siren.getConnectOptions().get(0));

        startActivityForResult(intent, 48);
        isInstallationInProgress = true;
    }

    /**
     * Adding a device to an existing system requires an app new enough for the system and a
     * disarmed module. Only then is the 26-device limit checked, against securitySystem.devices.
     */
    @Override
    public void onAddDevicePressed() {
        if (securitySystem.isFuturistic()) {
            showUpdateAppDialog();
        } else if (!securitySystem.securityModule.isDisarmed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.unable_to_add_device);
            builder.setMessage(R.string.security_disarm_before_adding_device);
            builder.setPositiveButton(R.string.ok, null);
            builder.setCancelable(true);
            builder.show();
        } else {
            // At 26 or more devices only an info dialog is shown. Below that, onAddDevice applies
            // the per-type limits.
            if (securitySystem.devices.size() >= 26) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.maximum_devices_reached);
                builder.setMessage(R.string.maximum_number_of_devices_per_room_reached);
                builder.setPositiveButton(R.string.ok, null);
                builder.setCancelable(true);
                builder.show();
            } else {
                onAddDevice();
            }
        }
    }

    /**
     * The panic message is sent off the main thread by PanicTask.
     */
    @Override
    public void onPanicPressed() {
        new PanicTask(this).executeOnExecutor(executor);
    }

    /**
     * Calming the alarm does the same as disarming.
     */
    @Override
    public void onCalmPressed() {
        onDisarmPressed();
    }

    @Override
    public void onResolvePressed() {
        Intent intent = new Intent(this, SecurityHelpActivity.class);
        intent.putExtra(Extras.EXTRA_HOME_ID, homeId);
        startActivity(intent);
    }

    /**
     * Deleting requires an app new enough for the system and a disarmed module. Outside developer
     * mode sirens cannot be deleted. Any other device asks for confirmation, after the mobile data
     * notice when on mobile data.
     */
    @Override
    public void onDeletePressed(int position) {
        if (securitySystem.isFuturistic()) {
            showUpdateAppDialog();
        } else if (!securitySystem.securityModule.isDisarmed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.unable_to_delete_device);
            builder.setMessage(R.string.security_disarm_before_deleting_device);
            builder.setPositiveButton(R.string.ok, null);
            builder.setCancelable(true);
            builder.show();
        } else {
            // The position indexes the fragment's adapter, whose items follow the order built in
            // updateView: control view model, then header, then devices.
            Object object = securityFragment.adapter.getItem(position);

            // Items that are neither a siren nor a Device, such as the control or the header, pass
            // through every branch with no action.
            Siren siren = object instanceof Siren ? (Siren) object : null;
            if (!Debugging.isDeveloper() && siren != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.unable_to_delete_device);
                builder.setMessage(R.string.security_not_possible_to_delete_siren);
                builder.setPositiveButton(R.string.ok, null);
                builder.setCancelable(true);
                builder.show();
            } else if (object instanceof Device) {
                final Device device = (Device) object;
                final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                final ConnectivityStatus connectivityStatus = new ConnectivityStatus(activeNetworkInfo);
                if (connectivityStatus.mobileConnected) {
                    showMobileNoticeDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDeleteDevice(device);
                        }
                    });
                } else {
                    onDeleteDevice(device);
                }
            }
        }
    }

    /**
     * A press on the security tab makes the next system load run the update check again.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TabPressedEvent event) {
        if ("security".equals(event.tabId)) {
            checkForUpdates = true;
        }
    }

    /**
     * Developer builds show the cloud button only when the gateway is not reachable over the LAN.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Gateway gateway) {
        if (Debugging.isDeveloper()) {
            if (gateway.isAccessibleByLAN()) {
                actionBar.hideCloudButton();
            } else {
                actionBar.showCloudButton();
            }
        }
    }

    /**
     * Ends the installation. It dismisses the progress dialog opened before create and clears both
     * flags, so the reused onSecuritySystemAvailable skips the update check. It then shows a ready
     * message with a clickable link to the manual.
     */
    @Override
    public void onSecuritySystemCreated(SecuritySystem securitySystem) {
        dialog.dismiss();

        isInstallationInProgress = false;
        checkForUpdates = false;

        onSecuritySystemAvailable(securitySystem);

        String url = HttpFactory.getRedirectUri(HttpFactory.Category.MANUALS, HttpFactory.Item.ALSET2000).toString();
        Spannable spanned = Strings.format(R.string.security_before_use_notice_android, new Strings.Hyperlink(R.string.our_website, url));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.security_system_ready);
        builder.setMessage(spanned);
        builder.setPositiveButton(R.string.ok, null);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();

        // Links in the message respond only once the dialog is shown and its message TextView has
        // a LinkMovementMethod.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setLinksClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Even on failure the returned system is shown, so the user sees what was set up before the
     * error dialog appears.
     */
    @Override
    public void onSecuritySystemCreatedFailed(int errorCode, SecuritySystem securitySystem) {
        dialog.dismiss();

        isInstallationInProgress = false;
        checkForUpdates = false;

        onSecuritySystemAvailable(securitySystem);

        new ErrorHandler(this).showDialog(errorCode);
    }

    /**
     * Marks the module as pre-walkout locally before the gateway reports it. Status updates stay
     * blocked for two more seconds, so updates arriving meanwhile cannot replace that state. Eight
     * polls then follow, from 10 to 125 seconds after arming.
     */
    @Override
    public void onSecuritySystemArmed() {
        SecurityModule securityModule = securitySystem.securityModule;
        securityModule.setAlarmStateNow(SecurityState.PRE_WALKOUT);
        securityControl.update(securityModule);
        securityControl.post(securityControl);

        // Without an executor the block is lifted at once and no polls are scheduled.
        if (executor != null) {
            Runnable unblockUpdates = new Runnable() {
                @Override
                public void run() {
                    Log.d("starting task: block status updates", Log.Category.ASYNC_TASKS);
                    securitySystemUpdater.setBlockStatusUpdates(false);
                }
            };

            // One RefreshStatesTask instance is scheduled several times; it keeps no state between
            // runs.
            Callable refreshStates = new RefreshStatesTask();

            tasks.add(executor.schedule(unblockUpdates, 2, TimeUnit.SECONDS));
            tasks.add(executor.schedule(refreshStates, 10, TimeUnit.SECONDS));
            tasks.add(executor.schedule(refreshStates, 15, TimeUnit.SECONDS));
            tasks.add(executor.schedule(refreshStates, 20, TimeUnit.SECONDS));
            tasks.add(executor.schedule(refreshStates, 30, TimeUnit.SECONDS));
            tasks.add(executor.schedule(refreshStates, 45, TimeUnit.SECONDS));
            tasks.add(executor.schedule(refreshStates, 90, TimeUnit.SECONDS));
            tasks.add(executor.schedule(refreshStates, 100, TimeUnit.SECONDS));
            tasks.add(executor.schedule(refreshStates, 125, TimeUnit.SECONDS));
        } else {
            securitySystemUpdater.setBlockStatusUpdates(false);
        }
    }

    /**
     * For any code other than -2, the control is reset from the module's current state with a
     * failure text, and status updates are unblocked. For -2, only the scheduled tasks are
     * cancelled, and the control and the block are left as they are.
     */
    @Override
    public void onSecuritySystemArmedFailed(int errorCode) {
        if (errorCode != -2) {
            securityControl.update(securitySystem.securityModule);
            securityControl.description = getString(R.string.failed_to_arm_security_system);
            securityControl.post(securityControl);
            securitySystemUpdater.setBlockStatusUpdates(false);
        } else {
            clearUpdateTasks();
        }
    }

    /**
     * Follows the same pattern as onSecuritySystemArmed, with a two-second unblock and five polls
     * from 10 to 40 seconds.
     */
    @Override
    public void onSecuritySystemDisarmed() {
        SecurityModule securityModule = securitySystem.securityModule;
        securityModule.setAlarmStateNow(SecurityState.DISARMED);
        securityControl.update(securityModule);
        securityControl.post(securityControl);

        if (executor != null) {
            Runnable unblockUpdates = new Runnable() {
                @Override
                public void run() {
                    Log.d("starting task: block status updates", Log.Category.ASYNC_TASKS);
                    securitySystemUpdater.setBlockStatusUpdates(false);
                }
            };

            Callable refreshStates = new RefreshStatesTask();

            tasks.add(executor.schedule(unblockUpdates, 2000, TimeUnit.MILLISECONDS));
            tasks.add(executor.schedule(refreshStates, 10, TimeUnit.SECONDS));
            tasks.add(executor.schedule(refreshStates, 15, TimeUnit.SECONDS));
            tasks.add(executor.schedule(refreshStates, 20, TimeUnit.SECONDS));
            tasks.add(executor.schedule(refreshStates, 30, TimeUnit.SECONDS));
            tasks.add(executor.schedule(refreshStates, 40, TimeUnit.SECONDS));
        } else {
            securitySystemUpdater.setBlockStatusUpdates(false);
        }
    }

    /**
     * Mirrors onSecuritySystemArmedFailed: -2 only cancels the scheduled tasks, and any other code
     * resets the control with the disarm failure text and lifts the block.
     */
    @Override
    public void onSecuritySystemDisarmedFailed(int errorCode) {
        if (errorCode != -2) {
            securityControl.update(securitySystem.securityModule);
            securityControl.description = getString(R.string.failed_to_disarm_security_system);
            securityControl.post(securityControl);
            securitySystemUpdater.setBlockStatusUpdates(false);
        } else {
            clearUpdateTasks();
        }
    }

    /**
     * Confirms the deletion. The progress dialog is stored before removeSecurityDevice, so
     * onDeviceRemoved or onDeviceRemoveFailed can dismiss it.
     */
    private void onDeleteDevice(final Device device) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_device);
        builder.setMessage(R.string.security_are_you_sure_to_delete_device);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SecurityActivity.this.dialog = createUpdateDialog();
                SecurityActivity.this.dialog.show();

                controller.removeSecurityDevice(device, securitySystem, SecurityActivity.this);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.back), null);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Update opens the store page for this package through the market scheme and falls back to the
     * web page when no app handles that scheme. Cancelling stops the fragment's refresh indicator.
     */
    private void showUpdateAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_update_required);
        builder.setMessage(R.string.security_system_requires_app_update);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String packageName = getPackageName();

                try {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.later), null);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                securityFragment.stopRefreshing();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Update runs the same steps as the rule-set rebuild in onSecuritySystemAvailable: a
     * controller update under the progress dialog, plus a direct disarm on the executor whose
     * errors are only printed.
     */
    private void showUpdateSecuritySystemDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.update_required);
        builder.setMessage(R.string.security_system_needs_update);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SecurityActivity.this.dialog = createUpdateDialog();
                SecurityActivity.this.dialog.show();

                controller.updateSecuritySystem(securitySystem, SecurityActivity.this);

                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ApplicationContext context = ApplicationContext.getInstance();

                            SmartHomeContext smartHomeContext = context.getSmartHomeContext();
                            Home home = smartHomeContext.home;
                            Gateway gateway = smartHomeContext.gateway;

                            SecurityModule securityModule = securitySystem.securityModule;

                            Action action = securityModule.actionFactory.disarm();
                            MessageFactory factory = new MessageFactory(gateway);
                            Message message = factory.createControlMessage(action);
                            message.setVersion(home.versions);
                            Message reply = context.getGatewayControl().send(message);
                            if (reply.isAcknowledge()) {
                                securityModule.setAlarmStateNow(SecurityState.DISARMED);
                            } else {
                                throw new GeneralTaskException(reply.getErrorCode());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // errors are ignored
                        }


                    }
                });



            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                securityFragment.stopRefreshing();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Only informs the user; it offers no action.
     */
    private void showReinstallSecuritySystemDialog() {
        Dialogs.createAlertDialog(R.string.unable_to_configure_system, R.string.security_missing_siren, this).show();
    }

    /**
     * recreateRuleSet was cleared before this update began, so this reload does not start another
     * update.
     */
    @Override
    public void onSecuritySystemUpdated(SecuritySystem securitySystem) {
        dialog.dismiss();
        onSecuritySystemAvailable(securitySystem);
    }

    @Override
    public void onSecuritySystemUpdateFailed(int errorCode) {
        dialog.dismiss();
        new UpdateSecuritySystemTask.ErrorHandler(this).showDialog(errorCode);
    }

    /**
     * This variant still received a system, so it is shown as a success, dismissing the dialog
     * along the way, before the error dialog.
     */
    @Override
    public void onSecuritySystemUpdateFailed(int errorCode, SecuritySystem securitySystem) {
        onSecuritySystemUpdated(securitySystem);
        new UpdateSecuritySystemTask.ErrorHandler(this).showDialog(errorCode);
    }

    /**
     * With the system gone, updateView shows the showcase again.
     */
    @Override
    public void onSecuritySystemRemoved() {
        dialog.dismiss();
        isInstallationInProgress = false;
        securitySystem = null;
        updateView();
    }

    /**
     * The previous system stays in the field and is redrawn under the error dialog.
     */
    @Override
    public void onSecuritySystemRemoveFailed(int errorCode) {
        dialog.dismiss();
        isInstallationInProgress = false;
        updateView();
        new ErrorHandler(this).showDialog(errorCode);
    }

    /**
     * Every branch that starts no task calls stopRefreshing right away. The task branch
     * leaves that to its onPostExecute.
     */
    @Override
    public void onRefresh() {
        // Uses the same order of checks as the automatic check in onSecuritySystemAvailable. A
        // complete system gets the manual task, which first handles sensors with a low battery.
        if (securitySystem.isFuturistic()) {
            showUpdateAppDialog();
            securityFragment.stopRefreshing();
        } else if (securitySystem.isComplete()) {
            new RefreshSecuritySystemManualTask(this).executeOnExecutor(executor);
        } else if (securitySystem.getDevice(Siren.class) == null) {
            showReinstallSecuritySystemDialog();
            securityFragment.stopRefreshing();
        } else {
            showUpdateSecuritySystemDialog();
            securityFragment.stopRefreshing();
        }
    }

    // Security devices
    // ------------------------------------

    private void onAddDevice() {
        // Offers only device types below their limits: fewer than 7 remote controls, 9 contact
        // sensors and 9 motion sensors. For example, 7 remotes, 3 contacts and 9 motion sensors
        // offer only a contact sensor. Each offer is a new hidden template with group 240. With
        // every limit reached, the list passed on is empty.
        SecuritySystem securitySystem = this.securitySystem;
        List<Device> devices = new ArrayList<>();
        List<RemoteControl> remoteControls = securitySystem.getDevices(RemoteControl.class);
        if (remoteControls.size() < 7) {
            RemoteControl remoteControl = new RemoteControl();
            remoteControl.groupId = 240;
            remoteControl.hidden = true;
            remoteControl.setName(getString(R.string.remote_control));
            devices.add(remoteControl);
        }

        List<ContactSensor> contactSensors = securitySystem.getDevices(ContactSensor.class);
        if (contactSensors.size() < 9) {
            ContactSensor contactSensor = new ContactSensor();
            contactSensor.groupId = 240;
            contactSensor.hidden = true;
            contactSensor.setName(getString(R.string.contact_sensor_door_window));
            devices.add(contactSensor);
        }

        List<MotionSensor> motionSensors = securitySystem.getDevices(MotionSensor.class);
        if (motionSensors.size() < 9) {
            MotionSensor motionSensor = new MotionSensor();
            motionSensor.groupId = 240;
            motionSensor.hidden = true;
            motionSensor.setName(getString(R.string.motion_sensor));
            devices.add(motionSensor);
        }

        final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        final ConnectivityStatus connectivityStatus = new ConnectivityStatus(activeNetworkInfo);
        // During installation the mobile data notice was already shown in onAddPressed, so here it
        // appears only when adding to an existing system.
        if (!isInstallationInProgress && connectivityStatus.mobileConnected) {
            showMobileNoticeDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startAddDeviceActivity(devices);
                }
            });
        } else {
            startAddDeviceActivity(devices);
        }
    }

    /**
     * The request code tells onActivityResult which flow the result belongs to: 49 continues the
     * installation loop, and 50 marks an existing system for a rebuild.
     */
    private void startAddDeviceActivity(List<Device> devices) {
        Intent intent = new Intent(this, DeviceOptionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(Extras.EXTRA_DEVICE_TYPE, (Serializable) devices);

        startActivityForResult(intent, isInstallationInProgress ? 49 : 50);
    }

    /**
     * Only dismisses the progress dialog; the list is not rebuilt here.
     */
    @Override
    public void onDeviceRemoved(Device device) {
        dialog.dismiss();
    }

    @Override
    public void onDeviceRemoveFailed(int errorCode) {
        dialog.dismiss();
        new ErrorHandler(this).showDialog(errorCode);
    }

    // Helpers
    // ------------------------------------

    private final class PanicTask extends QueuedTask<Void, Void> {
        public PanicTask(Activity activity) {
            super(activity);
        }

        @Override
        protected Integer call() throws Exception {
            // Runs off the main thread as a QueuedTask. On acknowledge it marks the siren as
            // panicking locally and returns 200; otherwise it returns the gateway's error code.
            ApplicationContext context = ApplicationContext.getInstance();

            SmartHomeContext smartHomeContext = context.getSmartHomeContext();
            Home home = smartHomeContext.home;
            Gateway gateway = smartHomeContext.gateway;

            Siren siren = securitySystem.getDevice(Siren.class);
            Action action = siren.actionFactory.panic();
            MessageFactory factory = new MessageFactory(gateway);
            Message message = factory.createControlMessage(action);
            message.setVersion(home.versions);

            Message reply = context.getGatewayControl().send(message);
            if (reply.isAcknowledge()) {
                siren.panicNow();
                return 200;
            } else {
                return reply.getErrorCode();
            }
        }
    }

    /**
     * Applies polled state events to the entities with matching ids. Each match takes the new
     * states, posts itself and is stored through HomeDataController. A playing scene starts the
     * walkout timer, and the security module refreshes the control view model. The refresh tasks
     * call this from executor threads.
     */
    public final void updateStates(final List<Entity> entities, final List<StateUpdateEvent> states) {
        Database database = ApplicationContext.getInstance().database;

        final HomeDataController controller = new HomeDataController(database, homeId);

        for (final StateUpdateEvent event : states) {
            long id = event.id;

            Entity entity = null;

            // Linear search per event; the first entity with the id is used, and events without a
            // match are skipped.
            for (Entity temp : entities) {
                if (temp.id == id) {
                    entity = temp;
                    break;
                }
            }

            if (entity != null) {
                entity.setStates(event.states);
                entity.post(entity);

                controller.createEntityStates(entity);

                if (entity instanceof Scene) {
                    Scene scene = (Scene) entity;
                    if (scene.isPlaying()) {
                        // CountDownTimer binds its callbacks to the looper of the thread that
                        // creates it, so starting the timer here keeps the ticks on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                walkoutTimer.start();
                            }
                        });
                    }
                } else if (entity instanceof SecurityModule) {
                    SecurityModule securityModule = (SecurityModule) entity;
                    securityControl.update(securityModule);
                    securityControl.post(securityControl);
                }
            }
        }
    }

    /**
     * Without a system it swaps in the showcase fragment once, found by tag, and shows the action
     * button. With a system it either creates the SecurityFragment or feeds the new items to the
     * existing fragment's adapter. commitAllowingStateLoss lets this run from callbacks that
     * arrive after state was saved.
     */
    private void updateView() {
        FragmentManager fm = getSupportFragmentManager();
        if (this.securitySystem == null) {
            SecurityShowcaseFragment fragment = (SecurityShowcaseFragment) fm.findFragmentByTag("SECURITY_SHOWCASE_FRAGMENT");
            if (fragment == null) {
                fragment = SecurityShowcaseFragment.newInstance();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.content, fragment, "SECURITY_SHOWCASE_FRAGMENT");
                transaction.commitAllowingStateLoss();
            }

            actionBar.showActionButton();
            actionBar.warningButton.setVisibility(View.GONE);
        } else {
            // Item order matters: onDeletePressed looks items up by adapter position, and the
            // devices header is added only when there are devices.
            ArrayList items = new ArrayList<>();
            items.add(securityControl);

            List<Entity> entities = this.securitySystem.devices;
            if (!entities.isEmpty()) {
                items.add(new StringHolder(getString(R.string.devices)));
                items.addAll(entities);
            }

            securityFragment = (SecurityFragment) fm.findFragmentByTag("SECURITY_FRAGMENT");
            if (securityFragment == null) {
                securityFragment = SecurityFragment.newInstance(items);
                fm.beginTransaction().replace(R.id.content, securityFragment, "SECURITY_FRAGMENT").commitAllowingStateLoss();
            } else {
                securityFragment.adapter.update(items);
            }

            actionBar.hideActionButton();

            actionBar.showRefreshButton();

            if (Debugging.isDeveloper()) {
                actionBar.showEditButton();
            }
        }
    }

    /**
     * Non-cancelable, so only the controller callback that follows it dismisses it.
     */
    Dialog createUpdateDialog() {
        ProgressDialog dialog = Dialogs.createProgressDialog(this);
        dialog.setTitle(R.string.configuring_security_system);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Cancels every scheduled unblock and poll, interrupting any that already run, and removes
     * them so the list holds only the newest batch.
     */
    private void clearUpdateTasks() {
        Iterator<Future> i = tasks.iterator();
        while (i.hasNext()) {
            i.next().cancel(true);
            i.remove();
        }
    }

    // Interface implementations
    // ------------------------------------

    public final class SecuritySystemUpdater {
        /**
         * True while an arm or disarm is in flight and for two seconds after success. While true,
         * module state events are dropped so they cannot overwrite the state the control shows
         * locally.
         */
        private boolean blockStatusUpdates;

        @SuppressWarnings("UnusedDeclaration")
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onEventMainThread(StateUpdateEvent event) {
            // Only an event whose id matches the security module is applied, and its version is
            // stored along with the states.
            if (securitySystem != null) {
                synchronized (this) {
                    if (blockStatusUpdates) {
                        return;
                    }
                }

                try {
                    SecurityModule securityModule = securitySystem.securityModule;
                    if (securityModule.id == event.id) {
                        securityModule.setStates(event.states);
                        securityModule.stateVersion = event.version;
                        securityControl.update(securityModule);
                        securityControl.post(securityControl);
                    } // ignore events for other entities
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Synchronized to pair with the read in the event handler, because executor tasks also
         * call this.
         */
        synchronized void setBlockStatusUpdates(boolean blockStatusUpdates) {
            this.blockStatusUpdates = blockStatusUpdates;
        }
    }

    @Override
    public void onWarningPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.refreshing_security_system);
        builder.setMessage(R.string.security_refresh_by_pulling_down);
        builder.setPositiveButton(R.string.ok, null);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Cancels any disarm in flight, then starts arming unless an earlier arm is still running;
     * presses during that time are ignored. The control shows an indeterminate arming state, and
     * module status updates stay blocked until the arm callbacks lift the block.
     */
    @Override
    public void onArmPressed() {
        if (disarmTask != null) {
            disarmTask.cancel(true);
            disarmTask = null;
        }

        if (armTask == null || armTask.isDone()) {
            clearUpdateTasks();

            securityControl.isArmed = true;
            securityControl.isProgressBarVisible = true;
            securityControl.isProgressBarIndeterminate = true;
            securityControl.description = getString(R.string.arming_security_system);
            securityControl.post(securityControl);

            securitySystemUpdater.setBlockStatusUpdates(true);

            armTask = controller.armSecuritySystem(securitySystem, this);
        }
    }

    /**
     * Mirrors onArmPressed for disarming; onCalmPressed also calls it.
     */
    @Override
    public void onDisarmPressed() {
        if (armTask != null) {
            armTask.cancel(true);
            armTask = null;
        }

        if (disarmTask == null || disarmTask.isDone()) {
            clearUpdateTasks();

            securityControl.isArmed = false;
            securityControl.isProgressBarVisible = true;
            securityControl.isProgressBarIndeterminate = true;
            securityControl.description = getString(R.string.disarming_security_system);
            securityControl.post(securityControl);
            securitySystemUpdater.setBlockStatusUpdates(true);

            disarmTask = controller.disarmSecuritySystem(securitySystem, this);
        }
    }

    @Override
    public void onDonePressed() {
        // ignore event
    }

    /**
     * Background refresh started by the automatic update check. It polls the states of the module,
     * devices and scenes and applies them through updateStates. The GetStatesTask runnable runs
     * synchronously on this task's thread. The result is always 200, because poll errors reach
     * only the callbacks.
     */
    private final class RefreshSecuritySystemTask extends BaseTask<Void, Void> {
        public RefreshSecuritySystemTask(Activity activity) {
            super(activity);
        }

        @Override
        protected Integer call() throws Exception {
            final List<Entity> entities = new ArrayList<>();
            entities.add(securitySystem.securityModule);
            entities.addAll(securitySystem.devices);
            entities.addAll(securitySystem.scenes);

            GetStatesTask.runnable(entities, new GetStatesTask.Callback() {
                @Override
                public void onGetStatesSuccess(List<StateUpdateEvent> events) {
                    updateStates(entities, events);
                }

                @Override
                public void onGetStatesFailed(List<StateUpdateEvent> events, Map<Long, Integer> errorCodes) {
                    updateStates(entities, events);
                }

                @Override
                public void onGetStatesFailed(int errorCode) {
                    Log.e("Failed to update security states: " + errorCode);
                }
            }).run();

            return 200;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            // The guards keep the fragment untouched when the activity is finishing or its state
            // is already saved.
            if (securityFragment != null && !isFinishing() && !getSupportFragmentManager().isStateSaved()) {
                securityFragment.stopRefreshing();
            }
        }
    }

    /**
     * Pull-to-refresh variant. It first asks the gateway to update the contact and motion sensors
     * that report a low battery, waits for a state update from the last of them, and then polls
     * like the automatic refresh.
     */
    private final class RefreshSecuritySystemManualTask extends BaseTask<Void, Void> {
        public RefreshSecuritySystemManualTask(Activity activity) {
            super(activity);
        }

        @Override
        protected Integer call() throws Exception {
            List<Entity> lowBatteryDevices = new ArrayList<>();
            for (SecurityDevice device : securitySystem.getDevices(SecurityDevice.class)) {
                if (device instanceof ContactSensor || device instanceof MotionSensor) {
                    if (device.isBatteryLow()) {
                        lowBatteryDevices.add(device);
                    }
                }
            }

            if (!lowBatteryDevices.isEmpty()) {
                ApplicationContext context = ApplicationContext.getInstance();
                SmartHomeContext smartHomeContext = context.getSmartHomeContext();
                MessageFactory factory = new MessageFactory(smartHomeContext.gateway);
                Message message = factory.updateSecurityDevices(lowBatteryDevices);
                GatewayClient client = context.getGatewayControl();
                Message reply = client.send(message);
                if (reply.isAcknowledge()) {
                    // The wait always uses an HTTP client; a UDP client that sent the request is
                    // closed first.
                    if (client instanceof UdpClient) {
                        ((UdpClient) client).close();
                        client = new HttpClient(smartHomeContext);
                    }
                    // Allows 3.5 seconds plus one second per sensor. With three low-battery
                    // sensors the timeout is 3500 + 3 × 1000 = 6500 ms.
                    int timeout = 3500 + lowBatteryDevices.size() * 1000;
                    try {
                        // Waits for an event with the last sensor's id and the reply's device
                        // state version plus one. Timeouts and other failures are printed, and the
                        // poll below runs anyway.
                        Entity device = lowBatteryDevices.get(lowBatteryDevices.size() - 1);
                        int lastUpdate = reply.getVersions().deviceStateVersion + 1;
                        client.await(new AwaitStateUpdateEvent(device.id, lastUpdate), timeout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            final List<Entity> entities = new ArrayList<>();
            entities.add(securitySystem.securityModule);
            entities.addAll(securitySystem.devices);
            entities.addAll(securitySystem.scenes);

            GetStatesTask.runnable(entities, new GetStatesTask.Callback() {
                @Override
                public void onGetStatesSuccess(List<StateUpdateEvent> events) {
                    updateStates(entities, events);
                }

                @Override
                public void onGetStatesFailed(List<StateUpdateEvent> events, Map<Long, Integer> errorCodes) {
                    updateStates(entities, events);
                }

                @Override
                public void onGetStatesFailed(int errorCode) {
                    Log.e("Failed to update security states: " + errorCode);
                }
            }).run();

            return 200;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            if (securityFragment != null && !isFinishing() && !getSupportFragmentManager().isStateSaved()) {
                securityFragment.stopRefreshing();
            }
        }
    }

    /**
     * Callable form of the same poll, used for the timed refreshes after an arm or disarm. It
     * returns null and reports failures only to the log.
     */
    private final class RefreshStatesTask implements Callable {
        @Override
        public Object call() throws Exception {
            Log.d("starting task: refresh security device status", Log.Category.ASYNC_TASKS);

            final List<Entity> entities = new ArrayList<>();
            entities.add(securitySystem.securityModule);
            entities.addAll(securitySystem.devices);
            entities.addAll(securitySystem.scenes);

            GetStatesTask.runnable(entities, new GetStatesTask.Callback() {
                @Override
                public void onGetStatesSuccess(List<StateUpdateEvent> events) {
                    updateStates(entities, events);
                }

                @Override
                public void onGetStatesFailed(List<StateUpdateEvent> events, Map<Long, Integer> errorCodes) {
                    updateStates(entities, events);
                }

                @Override
                public void onGetStatesFailed(int errorCode) {
                    Log.e("Failed to update security states: " + errorCode);
                }
            }).run();

            return null;
        }
    }

    /**
     * Applies a state event to the first device in the system with a matching id and posts that
     * device. Events for other ids are ignored here.
     */
    public final class SecurityDeviceUpdater {
        @SuppressWarnings("UnusedDeclaration")
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onEventMainThread(StateUpdateEvent event) {
            if (securitySystem != null) {
                try {
                    for (Entity entity : securitySystem.devices) {
                        if (entity.id == event.id) {
                            entity.setStates(event.states);
                            entity.stateVersion = event.version;
                            entity.post(entity);
                            return;
                        }
                    }
                    // ignore modules and other devices
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Follows the walkout scene. A playing state starts the countdown, which has no effect if one
     * already runs, and any other state cancels it.
     */
    public final class SecurityWalkoutTimeUpdater {

        @SuppressWarnings("UnusedDeclaration")
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onEventMainThread(StateUpdateEvent event) {
            if (securitySystem != null) {
                try {
                    Scene scene = securitySystem.getWalkoutScene();
                    if (scene != null && scene.id == event.id) {
                        scene.setStates(event.states);
                        if (scene.isPlaying()) {
                            walkoutTimer.start();
                        } else {
                            walkoutTimer.cancel();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drives the 85-second walkout progress shown by the control, posting the elapsed milliseconds
     * every 100 ms. startTimeMillis survives recreation through onSaveInstanceState.
     */
    private final class WalkoutTimer {
        private CountDownTimer countDownTimer;
        private boolean started;

        long startTimeMillis;

        WalkoutTimer(Bundle savedInstanceState) {
            long currentTimeMillis = System.currentTimeMillis();
            // Resumes only when the saved start lies more than 0 and less than 85 seconds in the
            // past. A start saved 30000 ms ago leaves 85000 − 30000 = 55000 ms, and the progress
            // continues from 30000. Without saved state the elapsed time is 0, so nothing starts.
            long startTimeMillis = savedInstanceState == null ? currentTimeMillis : savedInstanceState.getLong(Extras.EXTRA_WALKOUT_START, currentTimeMillis);

            long elapsedTimeMillis = currentTimeMillis - startTimeMillis;
            if (elapsedTimeMillis > 0 && elapsedTimeMillis < 85000L) {
                this.startTimeMillis = startTimeMillis;

                long remainingTimeMillis = 85000L - elapsedTimeMillis;
                start(remainingTimeMillis);
            }
        }

        /**
         * Ignored while a countdown runs, so repeated playing events do not restart the walkout.
         */
        final void start() {
            if (!started) {
                startTimeMillis = System.currentTimeMillis();
                start(85000L);
            }
        }

        private void start(long millisInFuture) {
            countDownTimer = new CountDownTimer(millisInFuture, 100L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    SecurityControlViewModel viewModel = securityControl;
                    // Progress is the elapsed time in milliseconds, counted against the full
                    // 85000, so a resumed timer continues where it left off.
                    viewModel.walkoutTimeChangedEvent.progress = (int) (85000L - millisUntilFinished);
                    viewModel.post(viewModel.walkoutTimeChangedEvent);
                }

                @Override
                public void onFinish() {
                    // not used
                }
            };
            countDownTimer.start();

            started = true;
        }

        /**
         * Resets startTimeMillis to 0, so state saved afterwards does not resume the countdown.
         */
        final void cancel() {
            if (started) {
                countDownTimer.cancel();
                countDownTimer = null;
                startTimeMillis = 0;

                started = false;
            }
        }
    }
}
