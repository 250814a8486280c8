/*
 * Runs a step-by-step installation wizard for a water sensor as a sequence of fragment screens. It
 * covers placement, battery and pairing instructions, a connect step with a timed progress screen,
 * a success or failure screen, an optional rename, and the setup of a notification rule. The
 * screens reach shared state (device, connect option, timer, and the screen4, screen5B and screen7
 * instances) through fields of the activity they cast from getActivity(). Background work
 * (ConnectTask, RenameDeviceTask) runs on a single-thread executor and reports back through the
 * callback methods here. Each callback swaps the visible screen with FragmentUtils.reset and
 * releases the back-navigation lock and the keep-screen-on flag.
 */
package com.veltanix.smarthome.ics2000.features.devices.installation;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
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

public class InstallZigbeeWaterSensorActivity extends InstallActivity implements MainThread, ConnectTask.Callback, RenameDeviceTask.Callback, RulesController.UpdateCallback, CustomActionBar.ActionBarListener {

    /**
     * Single-thread executor, so connect and rename tasks run one at a time in submission order;
     * it is shut down in onDestroy.
     */
    ExecutorService executor;

    /**
     * Read from the "RENAME" intent extra, default false. After a successful connect it picks the
     * rename screen (Screen5B) over the plain success screen (Screen5A).
     */
    private boolean renameAndNotification;
    Device device;
    ConnectOption connectOption;
    /**
     * timer and screen4 are created by Screen3.onNextPressed before ConnectTask is submitted; the
     * connect callbacks dereference both.
     */
    CountDownTimer timer;
    ScreenLoading screen4;
    ScreenRename screen5B;
    Screen7 screen7;
    /**
     * True while a rename or rule request is in flight; onBackPressed then shows a "please wait"
     * toast instead of going back.
     */
    boolean blockBackNavigation;
    /**
     * Set when a connect success arrives after the fragment state was saved, so the screen change
     * can be replayed in onResumeFragments.
     */
    private boolean pendingConnectSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        executor = Executors.newSingleThreadExecutor();
        renameAndNotification = getIntent().getBooleanExtra("RENAME", false);
        device = (Device) getIntent().getSerializableExtra(Extras.EXTRA_DEVICE);
        // Only the first connect option is used; List.get(0) throws if the device has none.
        connectOption = device.getConnectOptions().get(0);
        Fragment screen = new Screen1();
        getSupportFragmentManager().beginTransaction().replace(R.id.content, screen).commit();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Replays a success that was deferred because fragment transactions were not allowed at
        // the time it arrived.
        if (pendingConnectSuccess) {
            onConnectSuccess();
        }
    }

    @Override
    protected void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        // Back is also refused on the connecting screen, so the user cannot leave while the
        // connect task is running.
        if (blockBackNavigation || fragment instanceof Screen4) {
            Toast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onConnectStarted() {
        // Fragment and view changes are skipped once the activity is finishing or its state is
        // saved, where a transaction could fail.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) return;
        // Switches the loading screen to determinate progress, which the timer's onTick then
        // fills.
        screen4.setIndeterminate(false);
        timer.start();
    }

    @Override
    public final void onConnectSuccess() {
        timer.cancel();
        // Example: success arrives while paused (not finishing, state saved), so the flag becomes
        // true and the method returns. onResumeFragments then calls it again, the state is no
        // longer saved, the flag resets to false and the screens change.
        pendingConnectSuccess = !isFinishing() && getSupportFragmentManager().isStateSaved();
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) return;
        setResult(RESULT_OK);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // screen4 goes back to an indeterminate bar once the timed phase is over.
        screen4.setIndeterminate(true);
        // This is built even when Screen5A is shown, so screen5B is never null if a rename result
        // arrives.
        screen5B = Screen5B.newInstance(device.getName());
        // FragmentUtils.reset replaces what is shown with the chosen screen, so back cannot return
        // to the connecting screen.
        Fragment screen = renameAndNotification ? screen5B : new Screen5A();
        FragmentUtils.reset(getSupportFragmentManager(), screen);
    }

    @Override
    public final void onConnectFailed(int errorCode) {
        // The timer is stopped before the guard, so it stops even when no screen change follows.
        timer.cancel();
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) return;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FragmentUtils.reset(getSupportFragmentManager(), new Screen5D());
    }

    @Override
    public final void onRenameSuccess() {
        blockBackNavigation = false;
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FragmentUtils.reset(getSupportFragmentManager(), new Screen6());
    }

    @Override
    public final void onRenameFailed(int errorCode) {
        // screen5B was built in onConnectSuccess; the rename screen stays open with its buttons
        // re-enabled so the user can retry after the error dialog.
        screen5B.progressBar.setVisibility(View.INVISIBLE);
        screen5B.setButtonsEnabled(true);
        blockBackNavigation = false;
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        new ErrorHandler(this).showDialog(errorCode);
    }

    @Override
    public final void onRuleUpdated() {
        blockBackNavigation = false;
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Rule created: move on to the confirmation screen.
        FragmentUtils.reset(getSupportFragmentManager(), new Screen8());
    }

    @Override
    public final void onRuleUpdateFailed(int errorCode) {
        // screen7 is set by Screen6 before the rule request can start; the form is unlocked so it
        // can be submitted again.
        screen7.progressBar.setVisibility(View.INVISIBLE);
        screen7.setButtonsEnabled(true);
        blockBackNavigation = false;
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        new ErrorHandler(this).showDialog(errorCode);
    }

    /**
     * The action-bar add, edit and warning events have no effect in this wizard.
     */
    @Override
    public final void onAddPressed() {

    }

    @Override
    public final void onEditPressed() {

    }

    @Override
    public final void onWarningPressed() {

    }

    @Override
    public final void onDonePressed() {
        // The done action opens the FAQ, the same as the FAQ action.
        onFaqPressed();
    }

    @Override
    public final void onFaqPressed() {
        startActivity(new Intent(this, FaqActivity.class));
    }

    public static final class Screen1 extends Screen {

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_water_sensor_placement;
        }

        @Override
        final int getTitle() {
            return R.string.connect_nearby;
        }

        @Override
        final void onNextPressed() {
            // This name is the one Screen3_1 passes to popBackStackImmediate to return here.
            push(new Screen2(), "sensor_battery_placement");
        }
    }

    public static final class Screen2 extends Screen {

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_water_sensor_battery;
        }

        @Override
        final int getTitle() {
            return R.string.turn_sensor_on;
        }

        @Override
        final void onNextPressed() {
            push(new Screen3());
        }
    }

    public static final class Screen3 extends Screen {

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_water_sensor_connect;
        }

        @Override
        final int getTitle() {
            return R.string.connect_mode;
        }

        @Override
        final void onNeutralPressed() {
            push(new Screen3_1());
        }

        @Override
        final void onNextPressed() {
            // The timeout is used both as the CountDownTimer duration in milliseconds and as the
            // progress bar maximum.
            final InstallZigbeeWaterSensorActivity activity = (InstallZigbeeWaterSensorActivity) getActivity();
            final int timeout = activity.connectOption.timeout;
            Bundle arguments = new Bundle();
            arguments.putInt(Extras.EXTRA_MAXIMUM_VALUE, timeout);
            activity.screen4 = new Screen4();
            activity.screen4.setArguments(arguments);
            // Ticks every 100 ms. Progress is the elapsed time: with a timeout of 60000 and 45000
            // ms remaining, progress is 15000 of 60000, a quarter of the bar.
            activity.timer = new CountDownTimer(timeout, 100) {
                @Override
                public void onTick(final long millisUntilFinished) {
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
                            // onFinish may not fire exactly at zero remaining, so the bar is set
                            // to its maximum explicitly.
                            activity.screen4.setProgress(timeout);
                        }
                    });
                }
            };
            // The screen and timer must exist before the task is submitted, because
            // onConnectStarted uses them. The screen is kept on for the whole connect attempt.
            FragmentUtils.reset(activity.getSupportFragmentManager(), activity.screen4);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Results come back through MainThreadExecutor to this activity's ConnectTask.Callback
            // methods.
            ConnectTask connect = new ConnectTask(activity.device, activity.connectOption, activity, MainThreadExecutor.getInstance());
            activity.executor.submit(connect);
        }
    }

    public static final class Screen3_1 extends Screen {

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_water_sensor_reset;
        }

        @Override
        final int getTitle() {
            return R.string.reset;
        }

        @Override
        final void onNeutralPressed() {
            // Flag 0 pops the entries above the named one and keeps the named entry itself.
            getActivity().getSupportFragmentManager().popBackStackImmediate("sensor_battery_placement", 0);
        }

        @Override
        final void onNextPressed() {
            // Next simply returns to the connect screen after the reset instructions.
            onBackPressed();
        }
    }

    public static final class Screen4 extends ScreenLoading {

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_device_connecting;
        }
    }

    public static final class Screen5A extends Screen {

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_water_sensor_success;
        }

        @Override
        final int getTitle() {
            return R.string.successfully_connected;
        }

        @Override
        final void onNextPressed() {
            // RESULT_OK was already set in onConnectSuccess, so finishing reports success to the
            // caller.
            getActivity().finish();
        }
    }

    public static final class Screen5B extends ScreenRename {

        /**
         * The current device name is passed as an argument, from which the rename screen starts.
         */
        static Screen5B newInstance(String name) {
            Bundle arguments = new Bundle();
            arguments.putString(Extras.EXTRA_NAME, name);
            Screen5B fragment = new Screen5B();
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_device_rename;
        }

        @Override
        final void onBackPressed() {
            // Back on the rename screen skips renaming and resets straight to the notification
            // offer.
            FragmentUtils.reset(getFragmentManager(), new Screen6());
        }

        @Override
        final void onNextPressed() {
            // Locks the form, back navigation and the Up button before the request. Each of these
            // is released by onRenameSuccess or onRenameFailed.
            final InstallZigbeeWaterSensorActivity activity = (InstallZigbeeWaterSensorActivity) getActivity();
            activity.screen5B.progressBar.setVisibility(View.VISIBLE);
            activity.screen5B.setButtonsEnabled(false);
            activity.blockBackNavigation = true;
            activity.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            final String newName = activity.screen5B.getName();
            // An unchanged name skips the background update and goes directly to the success path.
            if (activity.device.getName().equals(newName)) {
                activity.onRenameSuccess();
            } else {
                RenameDeviceTask renameDeviceTask = new RenameDeviceTask(activity.device, newName, activity, MainThreadExecutor.getInstance());
                activity.executor.submit(renameDeviceTask);
            }
        }
    }

    public static final class Screen5D extends Screen {

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_device_failed;
        }

        @Override
        final int getTitle() {
            return R.string.failed_to_connect;
        }

        @Override
        final void onNextPressed() {
            // Retry resets the wizard to its first screen rather than going back to the connect
            // step.
            FragmentUtils.reset(getFragmentManager(), new Screen1());
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            view.<ImageButton>findViewById(R.id.button_help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InstallZigbeeWaterSensorActivity activity = (InstallZigbeeWaterSensorActivity) getActivity();
                    activity.onFaqPressed();
                }
            });
        }
    }

    public static final class Screen6 extends Screen {

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_sensor_notification;
        }

        @Override
        final int getTitle() {
            return R.string.notifications;
        }

        @Override
        final void onNextPressed() {
            InstallZigbeeWaterSensorActivity activity = (InstallZigbeeWaterSensorActivity) getActivity();
            ConditionType conditionType = ConditionType.of(activity.device);
            // The default title is the label of the device's condition type, or the generic title
            // string when ConditionType.of returns null; the default message is the device name.
            activity.screen7 = Screen7.newInstance(activity.getString((conditionType == null ? R.string.title : conditionType.label)), activity.device.getName());
            FragmentUtils.reset(activity.getSupportFragmentManager(), activity.screen7);
        }
    }

    public static final class Screen7 extends Screen {

        TextInputLayout titleInputLayout;
        private EditText titleText;
        TextInputLayout messageInputLayout;
        EditText messageText;
        /**
         * Read by the activity in onRuleUpdateFailed to hide the spinner.
         */
        ProgressBar progressBar;

        public static Screen7 newInstance(String title, String message) {
            Bundle arguments = new Bundle();
            arguments.putString(Extras.EXTRA_TITLE, title);
            arguments.putString(Extras.EXTRA_MESSAGE, message);
            Screen7 fragment = new Screen7();
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_sensor_set_notification;
        }

        @Override
        final int getTitle() {
            return R.string.setup_notification;
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            String title = getArguments().getString(Extras.EXTRA_TITLE);
            String message = getArguments().getString(Extras.EXTRA_MESSAGE);
            titleInputLayout = view.findViewById(R.id.title_input);
            titleText = view.findViewById(android.support.v4.R.id.title);
            titleText.setText(title);
            titleText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus)
                        Screen7.this.hideKeyBoard();
                }
            });
            messageInputLayout = view.findViewById(R.id.message_input);
            messageText = view.findViewById(R.id.message);
            messageText.setText(message);
            // Cursor goes to the end of the prefilled message, which takes focus.
            messageText.setSelection(messageText.getText().length());
            messageText.requestFocus();
            messageText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus)
                        Screen7.this.hideKeyBoard();
                }
            });
            progressBar = view.findViewById(R.id.progress_bar);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Screen7.this.hideKeyBoard();
                }
            });
            EmptyTextWatcher titleEmptyTextWatcher = new EmptyTextWatcher(titleText.getText());
            titleEmptyTextWatcher.callback = new EmptyTextWatcher.Callback() {
                @Override
                public void onEditTextChanged(Editable editable, boolean empty) {
                    titleInputLayout.setError(empty ? Screen7.this.getString(R.string.title_is_missing) : null);
                }
            };
            EmptyTextWatcher messageEmptyTextWatcher = new EmptyTextWatcher(messageText.getText());
            messageEmptyTextWatcher.callback = new EmptyTextWatcher.Callback() {
                @Override
                public void onEditTextChanged(Editable editable, boolean empty) {
                    messageInputLayout.setError(empty ? Screen7.this.getString(R.string.message_is_missing) : null);
                }
            };
            // Identity keys keep one entry per Editable even when both fields hold equal text.
            // Each entry is seeded with that field's starting UTF-8 byte count, and the map is
            // shared by both watchers.
            Map<Spannable, Integer> spannableByteLengthMap = new IdentityHashMap<>(2);
            spannableByteLengthMap.put(titleText.getText(), titleText.getText().toString().getBytes(StandardCharsets.UTF_8).length);
            spannableByteLengthMap.put(messageText.getText(), messageText.getText().toString().getBytes(StandardCharsets.UTF_8).length);
            MaximumByteLengthTextWatcher titleMaximumLengthTextWatcher = new MaximumByteLengthTextWatcher(titleText, spannableByteLengthMap);
            MaximumByteLengthTextWatcher messageMaximumLengthTextWatcher = new MaximumByteLengthTextWatcher(messageText, spannableByteLengthMap);
            // One callback serves both fields and always writes to the message field's error. When
            // the limit is no longer reached it falls back to the missing-message error if the
            // message is empty, instead of clearing it.
            titleMaximumLengthTextWatcher.callback = messageMaximumLengthTextWatcher.callback = new MaximumByteLengthTextWatcher.Callback() {
                @Override
                public void onSizeChanged(boolean reached) {
                    messageInputLayout.setError(reached ? Screen7.this.getString(R.string.maximum_size_reached) : TextUtils.isEmpty(messageText.getText()) ? Screen7.this.getString(R.string.message_is_missing) : null);
                }
            };
            // A single container is added to both fields, with two watchers registered under each
            // field.
            TextWatcherContainer textWatcher = new TextWatcherContainer();
            textWatcher.add(titleText, titleEmptyTextWatcher);
            textWatcher.add(titleText, titleMaximumLengthTextWatcher);
            textWatcher.add(messageText, messageEmptyTextWatcher);
            textWatcher.add(messageText, messageMaximumLengthTextWatcher);
            titleText.addTextChangedListener(textWatcher);
            messageText.addTextChangedListener(textWatcher);
        }

        /**
         * Returning null gives this screen no menu.
         */
        @Override
        final Integer getMenu() {
            return null;
        }

        final void hideKeyBoard() {
            Keyboard.hideFrom(getContext(), titleText);
            Keyboard.hideFrom(getContext(), messageText);
        }

        @Override
        final void onNextPressed() {
            final String title = titleText.getText().toString();
            // Checks run in order (empty title, empty message, size limit) and stop at the first
            // failure without locking the form.
            if (TextUtils.isEmpty(title)) {
                Toast.makeText(getContext(), R.string.title_is_missing, Toast.LENGTH_SHORT).show();
                return;
            }
            final String message = messageText.getText().toString();
            if (TextUtils.isEmpty(message)) {
                Toast.makeText(getContext(), R.string.message_is_missing, Toast.LENGTH_SHORT).show();
                return;
            }
            // title and message together may take at most 62 bytes in UTF-8
            int titleSize = title.getBytes(StandardCharsets.UTF_8).length;
            int messageSize = message.getBytes(StandardCharsets.UTF_8).length;
            // Example: "Water" (5 bytes) plus "Kitchen sink" (12 bytes) is 17 and passes. Each "ü"
            // counts as 2 bytes, so non-ASCII text reaches the limit sooner.
            if (titleSize + messageSize > 62) {
                Toast.makeText(getContext(), R.string.maximum_size_reached, Toast.LENGTH_SHORT).show();
                return;
            }
            InstallZigbeeWaterSensorActivity activity = (InstallZigbeeWaterSensorActivity) getActivity();
            activity.screen7.progressBar.setVisibility(View.VISIBLE);
            activity.screen7.setButtonsEnabled(false);
            activity.blockBackNavigation = true;
            activity.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            List<ICondition> conditions = new ArrayList<>();
            // When the factory returns no condition, the rule is created with only the
            // notification action.
            Condition condition = Conditions.getFactory(ConditionType.of(activity.device)).createCondition(activity.device);
            if (condition != null) conditions.add(condition);
            Notification action = new Notification(title, message);
            // For title "Water" and message "Kitchen" the rule name is "Water: Kitchen".
            String ruleName = String.format(Locale.US, "%s: %s", title, message);
            Rule rule = new Rule();
            rule.setName(ruleName);
            rule.active = true;
            rule.addAll(conditions);
            rule.addAction(action);
            long homeId = ApplicationContext.getInstance().getSmartHomeContext().home.id;
            // The activity is passed twice; as RulesController.UpdateCallback it receives
            // onRuleUpdated or onRuleUpdateFailed, which release the lock set above.
            RulesController.getInstance().create(activity, activity, homeId, rule);
        }
    }

    public static final class Screen8 extends Screen {

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_water_sensor_notification_created;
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
            // Last screen: finishing leaves the wizard.
            getActivity().finish();
        }
    }
}
