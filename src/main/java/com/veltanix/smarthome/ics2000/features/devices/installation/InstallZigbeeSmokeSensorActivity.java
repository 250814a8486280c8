/*
 * Drives the installation of a Zigbee smoke sensor as one activity whose nested fragment screens
 * replace each other in turn: placement, battery, connect mode (with a reset detour), a connecting
 * progress screen, then success or failure. ConnectTask and RenameDeviceTask run on a
 * single-thread executor and report back through the callback methods this activity implements,
 * and those callbacks move the flow to the next screen. When the launching intent's RENAME flag is
 * set, a successful connection leads on to renaming the device, creating a notification rule from
 * a title and message, and a test screen; otherwise the flow ends on a plain success screen. The
 * screens share state through the activity's fields (device, connect option, timer, screen
 * references, back-navigation lock), so Screen3 must set screen4 and timer before any connect
 * callback reads them.
 */
package com.veltanix.smarthome.ics2000.features.devices.installation;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.fragments.FragmentUtils;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.actions.Notification;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.utils.ErrorHandler;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Keyboard;
import com.veltanix.smarthome.commons.utils.MainThread;
import com.veltanix.smarthome.commons.utils.MainThreadExecutor;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.veltanix.smarthome.commons.utils.TextWatcherContainer;
import com.veltanix.smarthome.commons.views.input.EmptyTextWatcher;
import com.veltanix.smarthome.commons.views.input.MaximumByteLengthTextWatcher;
import com.veltanix.smarthome.ics2000.features.faq.FaqActivity;
import com.veltanix.smarthome.ics2000.features.rule.ConditionType;
import com.veltanix.smarthome.ics2000.features.rule.Conditions;
import com.veltanix.smarthome.ics2000.features.rules.RulesController;
import com.veltanix.smarthome.views.CustomActionBar;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InstallZigbeeSmokeSensorActivity extends InstallActivity implements MainThread,
        RenameDeviceTask.Callback,
        ConnectTask.Callback,
        RulesController.UpdateCallback,
        CustomActionBar.ActionBarListener {

    /**
     * Loading screen created by Screen3 just before the connect task is submitted; the connect
     * callbacks switch it between indeterminate and determinate progress.
     */
    ScreenLoading screen4;
    /**
     * Notification screen kept so onRuleUpdateFailed can hide its progress bar and re-enable its
     * buttons.
     */
    Screen6 screen6;
    /**
     * Rename screen built in onConnectSuccess; rename callbacks and Screen5B itself reach its
     * progress bar, buttons and entered name through this field.
     */
    ScreenRename screen5B;
    /**
     * First of the device's connect options; its timeout (in milliseconds, as used by
     * CountDownTimer) sets both the progress maximum and the timer length.
     */
    ConnectOption connectOption;
    Device device;
    CountDownTimer timer;
    /**
     * Single-thread executor, so connect and rename tasks run one at a time in submission order.
     */
    ExecutorService executor;
    /**
     * True while a rename or rule creation is in flight; onBackPressed refuses to leave while it
     * is set.
     */
    boolean blockBackNavigation;
    /**
     * Read from the RENAME extra; picks the rename-and-notification path over the plain success
     * screen after connecting.
     */
    private boolean renameAndNotification;
    /**
     * Set when a connect success arrives after the fragment state was saved, so the screen change
     * can be replayed once fragments resume.
     */
    private boolean pendingConnectSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        executor = Executors.newSingleThreadExecutor();

        // A missing RENAME extra defaults to false, which ends the flow on Screen5A after
        // connecting.
        renameAndNotification = getIntent().getBooleanExtra("RENAME", false);
        device = ((Device) getIntent().getSerializableExtra(Extras.EXTRA_DEVICE));
        connectOption = device.getConnectOptions().get(0);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, new Screen1())
                .commit();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Replays a success that could not change fragments earlier; onConnectSuccess clears the
        // flag once it gets through.
        if (pendingConnectSuccess) {
            onConnectSuccess();
        }
    }

    @Override
    protected void onDestroy() {
        // shutdown lets an already submitted task finish but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is blocked both while a task holds blockBackNavigation and while the connecting
        // screen is shown, since no task-driven flag covers the connect phase.
        if (blockBackNavigation || getSupportFragmentManager().findFragmentById(R.id
                .content) instanceof Screen4) {
            Toast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onDonePressed() {
        // The action bar's done button also leads to the FAQ screen.
        onFaqPressed();
    }

    @Override
    public final void onFaqPressed() {
        startActivity(new Intent(this, FaqActivity.class));
    }

    @Override
    public final void onConnectStarted() {
        // Fragment changes are not allowed after state is saved, so the timer is not started then
        // and the loading screen stays indeterminate.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        // Switches from indeterminate spinning to a bar filled by the timer once the device
        // reports that connecting has begun.
        screen4.setIndeterminate(false);
        timer.start();
    }

    @Override
    public final void onConnectSuccess() {
        // The timer is stopped first, even on the early return, so it no longer drives progress on
        // a screen that is being left.
        timer.cancel();
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            // Only a saved state is worth remembering: if the activity is finishing, the success
            // is dropped rather than replayed.
            pendingConnectSuccess = !isFinishing();
            return;
        }
        pendingConnectSuccess = false;
        // The result is set before any further screen, so even Screen5A's finish reports RESULT_OK
        // to the caller.
        setResult(RESULT_OK);
        getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
        screen4.setIndeterminate(true);
        // Built on every success because the rename callbacks use screen5B even though it is only
        // shown when renameAndNotification is set.
        screen5B = Screen5B.newInstance(device.getName());
        FragmentUtils.reset(getSupportFragmentManager(), renameAndNotification ? screen5B :
                new Screen5A());
    }

    @Override
    public final void onConnectFailed(int errorCode) {
        timer.cancel();
        // Unlike success, a failure seen after state was saved is not kept for later; the method
        // returns without changing screens.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
        // reset replaces the current screen with the failure screen, from which the user can start
        // again at Screen1.
        FragmentUtils.reset(getSupportFragmentManager(), new Screen5D());
    }

    @Override
    public final void onRenameSuccess() {
        // Restores back and up navigation that Screen5B turned off when it started the rename.
        blockBackNavigation = false;
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
        // The notification title is prefilled with the label of the device's condition type,
        // falling back to a generic title string when ConditionType.of returns null.
        ConditionType conditionType = ConditionType.of(device);
        screen6 = Screen6.newInstance(getString(conditionType == null ? R.string.title :
                conditionType.label), device.getName());
        FragmentUtils.reset(getSupportFragmentManager(), screen6);
    }

    @Override
    public final void onRenameFailed(int errorCode) {
        // Undoes exactly what Screen5B.onNextPressed set up, so the user can edit the name and
        // retry.
        screen5B.progressBar.setVisibility(View.INVISIBLE);
        screen5B.setButtonsEnabled(true);
        blockBackNavigation = false;
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
        new ErrorHandler(this).showDialog(errorCode);
    }

    @Override
    public final void onRuleUpdated() {
        // Rule creation finished, so navigation and the screen timeout go back to normal before
        // the confirmation screen.
        blockBackNavigation = false;
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
        FragmentUtils.reset(getSupportFragmentManager(), new Screen7());
    }

    @Override
    public final void onRuleUpdateFailed(int errorCode) {
        // Mirrors the setup in Screen6.onNextPressed so the user can change the title or message
        // and try again.
        screen6.progressBar.setVisibility(View.INVISIBLE);
        screen6.setButtonsEnabled(true);
        blockBackNavigation = false;
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
        new ErrorHandler(this).showDialog(errorCode);
    }

    @Override
    public final void onAddPressed() {

    }

    @Override
    public final void onEditPressed() {

    }

    @Override
    public final void onWarningPressed() {

    }

    /**
     * First step: placement instructions. Moving on pushes Screen2 under the back-stack name that
     * Screen3_1 later pops back to.
     */
    public static final class Screen1 extends Screen {

        @Override
        final int getTitle() {
            return R.string.connect_nearby;
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_smoke_sensor_placement;
        }

        @Override
        final void onNextPressed() {
            push(new Screen2(), "sensor_battery_placement");
        }
    }

    /**
     * Battery step; pushed so back returns to placement.
     */
    public static final class Screen2 extends Screen {

        @Override
        final int getTitle() {
            return R.string.turn_on_smoke_detector;
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_smoke_sensor_battery;
        }

        @Override
        final void onNextPressed() {
            push(new Screen3());
        }
    }

    /**
     * Connect-mode step. Next starts the connection; the neutral button opens the reset
     * instructions.
     */
    public static final class Screen3 extends Screen {

        @Override
        final int getTitle() {
            return R.string.connect_mode;
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_smoke_sensor_connect;
        }

        @Override
        final void onNextPressed() {
            InstallZigbeeSmokeSensorActivity activity = (InstallZigbeeSmokeSensorActivity)
                    getActivity();
            // The same timeout bounds the progress bar and the timer, so a full bar means the
            // whole connect window has passed.
            int timeout = activity.connectOption.timeout;

            Bundle arguments = new Bundle();
            arguments.putInt(Extras.EXTRA_MAXIMUM_VALUE, timeout);
            // The loading screen is created here and stored on the activity so the connect
            // callbacks can update it later.
            ScreenLoading loadingScreen = new Screen4();
            loadingScreen.setArguments(arguments);
            activity.screen4 = loadingScreen;
            // Advances the loading screen's progress every 100 ms until the connect timeout
            activity.timer = new CountDownTimer(timeout, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.screen4.setProgress((int) (timeout - millisUntilFinished));
                        }
                    });
                }

                @Override
                public void onFinish() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The final tick may come before zero, so onFinish sets progress to
                            // the exact maximum.
                            activity.screen4.setProgress(timeout);
                        }
                    });
                }
            };
            // reset swaps in the loading screen where the user cannot go back, and the screen
            // stays on until a connect callback clears the flag.
            FragmentUtils.reset(activity.getSupportFragmentManager(), activity.screen4);
            activity.getWindow().addFlags(FLAG_KEEP_SCREEN_ON);
            // Connect callbacks are handed a main-thread executor while the connect work runs on
            // the activity's executor.
            Runnable task = new ConnectTask(activity.device, activity.connectOption, activity, MainThreadExecutor.getInstance());
            activity.executor.submit(task);
        }

        @Override
        final void onNeutralPressed() {
            push(new Screen3_1());
        }
    }

    /**
     * Reset instructions reached from Screen3's neutral button.
     */
    public static final class Screen3_1 extends Screen {

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_smoke_sensor_reset;
        }

        @Override
        final int getTitle() {
            return R.string.reset;
        }

        @Override
        final void onNextPressed() {
            // Next simply goes back to the connect-mode screen.
            onBackPressed();
        }

        @Override
        final void onNeutralPressed() {
            // With flag 0 the named entry is kept and only what was added after it is popped,
            // which brings the user back to the battery step to power the detector again.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.popBackStackImmediate("sensor_battery_placement", 0);
        }
    }

    /**
     * Connecting screen; its type is what onBackPressed tests to block leaving while a connection
     * runs.
     */
    public static final class Screen4 extends ScreenLoading {

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_device_connecting;
        }
    }

    /**
     * Final screen of the plain path; closing it ends the activity with the result set in
     * onConnectSuccess.
     */
    public static final class Screen5A extends Screen {

        @Override
        final int getTitle() {
            return R.string.successfully_connected;
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_smoke_sensor_success;
        }

        @Override
        final void onNextPressed() {
            getActivity().finish();
        }
    }

    /**
     * Rename screen shown after a successful connection when the RENAME extra is set.
     */
    public static final class Screen5B extends ScreenRename {

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_device_rename;
        }

        @Override
        final void onNextPressed() {
            InstallZigbeeSmokeSensorActivity activity = (InstallZigbeeSmokeSensorActivity)
                    getActivity();
            // Progress is shown and buttons, back and up navigation are disabled before any
            // result, and onRenameSuccess or onRenameFailed restores them.
            activity.screen5B.progressBar.setVisibility(View.VISIBLE);
            activity.screen5B.setButtonsEnabled(false);
            activity.blockBackNavigation = true;
            activity.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getWindow().addFlags(FLAG_KEEP_SCREEN_ON);
            String name = activity.screen5B.getName();
            // An unchanged name skips the network task and goes straight to the success path, so a
            // user who keeps the default name still reaches the notification step.
            if (activity.device.getName().equals(name)) {
                activity.onRenameSuccess();
            } else {
                Runnable task =
                        new RenameDeviceTask(activity.device, name, activity,
                                MainThreadExecutor.getInstance());
                activity.executor.submit(task);
            }
        }

        /**
         * The current device name travels in the arguments so the field starts prefilled with it.
         */
        static Screen5B newInstance(String oldName) {
            Bundle arguments = new Bundle();
            arguments.putString(Extras.EXTRA_NAME, oldName);
            Screen5B screen = new Screen5B();
            screen.setArguments(arguments);
            return screen;
        }
    }

    /**
     * Failure screen after a connect error or timeout, with a help button to the FAQ.
     */
    public static final class Screen5D extends Screen {

        @Override
        final int getTitle() {
            return R.string.failed_to_connect;
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_device_failed;
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ((ImageButton) view.findViewById(R.id.button_help))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((InstallZigbeeSmokeSensorActivity) getActivity()).onFaqPressed();
                        }
                    });
        }

        @Override
        final void onNextPressed() {
            // Starts the whole flow again from placement, since reset clears the screens shown
            // before.
            FragmentUtils.reset(getFragmentManager(), new Screen1());
        }
    }

    /**
     * Notification setup screen: the user edits a title and message that become a notification
     * rule for the new sensor.
     */
    public static final class Screen6 extends Screen {

        private EditText titleText;

        public static Screen6 newInstance(String title, String message) {
            Bundle arguments = new Bundle();
            arguments.putString(Extras.EXTRA_TITLE, title);
            arguments.putString(Extras.EXTRA_MESSAGE, message);
            Screen6 fragment = new Screen6();
            fragment.setArguments(arguments);
            return fragment;
        }

        /**
         * These views are read by the activity's rule callbacks and by onNextPressed, so they are
         * filled in onViewCreated before any button press.
         */
        TextInputLayout messageInputLayout;
        EditText messageText;
        ProgressBar progressBar;
        TextInputLayout titleInputLayout;

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            String titleCondition = getArguments().getString(Extras.EXTRA_TITLE);
            String deviceName = getArguments().getString(Extras.EXTRA_MESSAGE);

            titleInputLayout = (TextInputLayout) view.findViewById(R.id.title_input);
            // Title field found by a support-library id rather than an app id; the message field
            // below uses the app's own id.
            titleText = (EditText) view.findViewById(android.support.v4.R.id.title);
            titleText.setText(titleCondition);
            titleText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        hideKeyBoard();
                    }
                }
            });

            messageInputLayout = (TextInputLayout) view.findViewById(R.id.message_input);
            messageText = (EditText) view.findViewById(R.id.message);
            messageText.setText(deviceName);
            // The cursor goes to the end of the prefilled device name and the message field takes
            // focus, ready for editing.
            messageText.setSelection(messageText.getText().length());
            messageText.requestFocus();
            messageText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        hideKeyBoard();
                    }
                }
            });

            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

            // Tapping anywhere outside the fields hides the keyboard.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyBoard();
                }
            });

            // Each empty watcher shows a missing-value error on its own field as soon as the text
            // becomes empty.
            EmptyTextWatcher titleEmptyTextWatcher = new EmptyTextWatcher(titleText.getText());
            titleEmptyTextWatcher.callback = new EmptyTextWatcher.Callback() {
                @Override
                public void onEditTextChanged(Editable editable, boolean empty) {
                    titleInputLayout.setError(empty ? getString(R.string.title_is_missing) : null);
                }
            };
            EmptyTextWatcher messageEmptyTextWatcher = new EmptyTextWatcher(messageText.getText());
            messageEmptyTextWatcher.callback = new EmptyTextWatcher.Callback() {
                @Override
                public void onEditTextChanged(Editable editable, boolean empty) {
                    messageInputLayout.setError(empty ? getString(R.string.message_is_missing) : null);
                }
            };
            // Keyed by identity of each field's Editable, so the two fields stay separate entries
            // even when their text is equal; it starts with each field's current UTF-8 byte length
            // and the same map is given to both length watchers.
            Map<Spannable, Integer> spannableByteLengthMap = new IdentityHashMap<>(2);
            spannableByteLengthMap.put(titleText.getText(), titleText.getText().toString().getBytes(StandardCharsets.UTF_8).length);
            spannableByteLengthMap.put(messageText.getText(), messageText.getText().toString().getBytes(StandardCharsets.UTF_8).length);
            MaximumByteLengthTextWatcher titleMaximumTextLengthWatcher =
                    new MaximumByteLengthTextWatcher(titleText, spannableByteLengthMap);
            MaximumByteLengthTextWatcher messageMaximumTextLengthWatcher =
                    new MaximumByteLengthTextWatcher(messageText, spannableByteLengthMap);
            // One callback serves both length watchers and always writes to the message field's
            // layout; without a size error it falls back to the message's empty-value error, or
            // clears it.
            MaximumByteLengthTextWatcher.Callback callback = new MaximumByteLengthTextWatcher
                    .Callback() {
                @Override
                public void onSizeChanged(boolean error) {
                    messageInputLayout.setError(error ? getString(R.string.maximum_size_reached) :
                            (TextUtils.isEmpty(messageText.getText()) ? getString(R.string.message_is_missing) : null));
                }
            };
            titleMaximumTextLengthWatcher.callback = callback;
            messageMaximumTextLengthWatcher.callback = callback;

            // A single container is registered on both fields after each watcher is filed under
            // its own field.
            TextWatcherContainer watcherContainer = new TextWatcherContainer();
            watcherContainer.add(titleText, titleEmptyTextWatcher);
            watcherContainer.add(titleText, titleMaximumTextLengthWatcher);
            watcherContainer.add(messageText, messageEmptyTextWatcher);
            watcherContainer.add(messageText, messageMaximumTextLengthWatcher);
            titleText.addTextChangedListener(watcherContainer);
            messageText.addTextChangedListener(watcherContainer);
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_sensor_set_notification;
        }

        /**
         * No action-bar menu on this screen.
         */
        @Override
        final Integer getMenu() {
            return null;
        }

        @Override
        final int getTitle() {
            return R.string.setup_notification;
        }

        @Override
        final void onNextPressed() {
            String title = titleText.getText().toString();
            if (TextUtils.isEmpty(title)) {
                Toast.makeText(getContext(), R.string.title_is_missing, Toast.LENGTH_SHORT).show();
                return;
            }
            String message = messageText.getText().toString();
            if (TextUtils.isEmpty(message)) {
                Toast.makeText(getContext(), R.string.message_is_missing, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // Title and message are limited together to 62 UTF-8 bytes. For example, "Smoke" (5
            // bytes) plus "Kitchen detector" (16 bytes) gives 21 and passes, while accented or
            // non-Latin characters take two or more bytes each and reach the limit sooner.
            int totalLength = title.getBytes(StandardCharsets.UTF_8).length + message.getBytes
                    (StandardCharsets.UTF_8).length;
            if (totalLength > 31 * 2) {
                Toast.makeText(getContext(), R.string.maximum_size_reached, Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            InstallZigbeeSmokeSensorActivity activity = (InstallZigbeeSmokeSensorActivity)
                    getActivity();
            // The input is valid at this point, so the screen locks into its in-progress state;
            // onRuleUpdated or onRuleUpdateFailed undoes it.
            activity.screen6.progressBar.setVisibility(View.VISIBLE);
            activity.screen6.setButtonsEnabled(false);
            activity.blockBackNavigation = true;
            activity.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getWindow().addFlags(FLAG_KEEP_SCREEN_ON);

            List<ICondition> conditions = new ArrayList<>();
            // The condition comes from the factory for the device's condition type; a null result
            // leaves the rule with no conditions instead of a null entry.
            Condition condition = Conditions.getFactory(ConditionType.of(activity.device))
                    .createCondition(activity.device);
            if (condition != null) {
                conditions.add(condition);
            }

            Notification action = new Notification(title, message);
            // Locale.US keeps the rule name format fixed, joining the two parts as "title:
            // message".
            String name = String.format(Locale.US, "%s: %s", title, message);
            Rule rule = new Rule();
            rule.setName(name);
            rule.active = true;
            rule.addAll(conditions);
            rule.addAction(action);
            // The rule is created for the current home, and the activity is passed in as its
            // RulesController.UpdateCallback.
            long homeId = ApplicationContext.getInstance().getSmartHomeContext().home.id;
            RulesController.getInstance().create(activity, activity, homeId, rule);
        }

        /**
         * Hides the keyboard from both fields, because either one may be the one holding it.
         */
        final void hideKeyBoard() {
            Keyboard.hideFrom(getContext(), titleText);
            Keyboard.hideFrom(getContext(), messageText);
        }
    }

    /**
     * Confirmation that the notification rule was created; next moves to the test instructions.
     */
    public static final class Screen7 extends Screen {
        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_smoke_sensor_notification_created;
        }

        @Override
        final Integer getMenu() {
            return null;
        }

        @Override
        final int getTitle() {
            return R.string.notification_created;
        }

        @Override
        final void onNextPressed() {
            // The context of this fragment is the hosting install activity, so the cast gives
            // access to its fragment manager.
            InstallZigbeeSmokeSensorActivity activity = (InstallZigbeeSmokeSensorActivity)
                    getContext();
            FragmentUtils.reset(activity.getSupportFragmentManager(), new Screen8());
        }
    }

    /**
     * Last screen of the rename path: test instructions, after which next closes the activity.
     */
    public static final class Screen8 extends Screen {
        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_smoke_sensor_test;
        }

        @Override
        final Integer getMenu() {
            return null;
        }

        @Override
        final int getTitle() {
            return R.string.testing;
        }

        @Override
        final void onNextPressed() {
            getActivity().finish();
        }
    }
}
