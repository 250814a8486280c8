/*
 * A step-by-step wizard that pairs a Zigbee sensor with the home, then optionally lets the user
 * rename it and create a notification rule for it. Each step is a nested Screen fragment handed to
 * the fragment manager with push or FragmentUtils.reset: placement, power-on (with manual and
 * reset help pages), a timed connecting screen, then success, rename or failure, then notification
 * setup and confirmation. Connect and rename work runs as tasks on a single-thread executor and
 * reports back through the Callback methods of the activity, dispatched via MainThreadExecutor.
 * Rule creation is handed to RulesController, which reports through the UpdateCallback methods.
 * While a request is in flight, blockBackNavigation, the hidden up button and the keep-screen-on
 * flag lock the UI, and each result callback undoes them.
 */
package com.veltanix.smarthome.ics2000.features.devices.installation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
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

public class InstallZigbeeSensorActivity extends InstallActivity implements MainThread, ConnectTask.Callback, RenameDeviceTask.Callback, RulesController.UpdateCallback, CustomActionBar.ActionBarListener {
    /**
     * The first connect option of the device; its timeout drives both the loading screen's maximum
     * and the countdown timer.
     */
    private ConnectOption connectOption;

    /**
     * Created anew by each onConnectPressed and started only once the connect task reports that it
     * has started.
     */
    private CountDownTimer timer;
    /**
     * Taken from the "RENAME" intent extra; when true, a successful connect leads to the rename
     * and notification steps instead of the plain success screen.
     */
    private boolean renameAndNotification;

    Device device;
    ExecutorService executor;

    /**
     * Read by the rename and rule callbacks to reach the views of the current screen, so it must
     * be assigned before those callbacks fire.
     */
    ScreenRename screen4B;
    private ScreenLoading screen3;

    Screen6 screen6;

    /**
     * Set while a rename or rule request is running so that the system back press only shows a
     * "please wait" toast.
     */
    boolean blockBackNavigation;
    /**
     * Records a connect success that arrived after the fragment state was saved, so that
     * onResumeFragments can replay it.
     */
    private boolean pendingConnectSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A single thread runs connect and rename tasks one after another, never in parallel.
        executor = Executors.newSingleThreadExecutor();

        renameAndNotification = getIntent().getBooleanExtra("RENAME", false);

        device = (Device) getIntent().getSerializableExtra(Extras.EXTRA_DEVICE);
        // Assumes the device extra is present and has at least one connect option; otherwise
        // onCreate throws.
        connectOption = device.getConnectOptions().get(0);

        // Create fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new Screen1()).commit();
    }

    /**
     * Replays a deferred connect success once fragment transactions are allowed again, after the
     * state has been restored.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (pendingConnectSuccess) {
            onConnectSuccess();
        }
    }

    @Override
    protected void onDestroy() {
        // shutdown lets an already submitted task run to its end but rejects new ones; its
        // callbacks can therefore still reach a finishing activity, which the isFinishing guards
        // handle.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is also blocked while the connecting screen is shown, so the user cannot leave in
        // the middle of a pairing attempt.
        if (blockBackNavigation || getSupportFragmentManager().findFragmentById(R.id.content) instanceof Screen3) {
            Toast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both the done and the FAQ actions of the action bar open the FAQ screen.
     */
    @Override
    public final void onDonePressed() {
        onFaqPressed();
    }

    @Override
    public final void onFaqPressed() {
        startActivity(new Intent(this, FaqActivity.class));
    }

    /**
     * The loading screen shown while connecting; its progress runs from 0 to the timeout that
     * newInstance stores as the maximum value.
     */
    public static final class Screen3 extends ScreenLoading {
        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_device_connecting;
        }

        static InstallZigbeeSensorActivity.Screen3 newInstance(int timeout) {
            InstallZigbeeSensorActivity.Screen3 trustScreen3 = new InstallZigbeeSensorActivity.Screen3();

            Bundle arguments = new Bundle();
            arguments.putInt(Extras.EXTRA_MAXIMUM_VALUE, timeout);
            trustScreen3.setArguments(arguments);

            return trustScreen3;
        }
    }

    public static final class Screen4A extends Screen {
        @Override
        final int getTitle() {
            return R.string.successfully_connected;
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_device_success;
        }

        @Override
        final void onNextPressed() {
            getActivity().finish();
        }
    }

    /**
     * Rename step: back skips renaming and goes to notifications; next saves the name, then moves
     * on through the rename callbacks.
     */
    public static final class Screen4B extends ScreenRename {

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_device_rename;
        }

        @Override
        final void onBackPressed() {
            FragmentUtils.reset(getFragmentManager(), new Screen5());
        }

        @Override
        final void onNextPressed() {

            // Reaches the views through the activity's screen4B field rather than this instance;
            // both refer to the same fragment as long as onConnectSuccess created it.
            InstallZigbeeSensorActivity activity = (InstallZigbeeSensorActivity) getActivity();

            activity.screen4B.progressBar.setVisibility(View.VISIBLE);
            activity.screen4B.setButtonsEnabled(false);

            // Locks navigation and keeps the screen on until onRenameSuccess or onRenameFailed
            // releases them.
            activity.blockBackNavigation = true;
            activity.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            String name = activity.screen4B.getName();
            // An unchanged name skips the network task and goes straight to the success path, so
            // the locks set above are released at once.
            if (activity.device.getName().equals(name)) {
                activity.onRenameSuccess();
            } else {
                RenameDeviceTask task = new RenameDeviceTask(activity.device, name, activity, MainThreadExecutor.getInstance());
                activity.executor.submit(task);
            }
        }

        static Screen4B newInstance(String name) {
            Screen4B trustScreen4B = new Screen4B();

            Bundle arguments = new Bundle();
            arguments.putString(Extras.EXTRA_NAME, name);
            trustScreen4B.setArguments(arguments);

            return trustScreen4B;
        }
    }

    public static final class Screen4D extends Screen {
        @Override
        final int getTitle() {
            return R.string.failed_to_connect;
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_device_failed;
        }

        @Override
        final void onNextPressed() {
            // Failure goes back to the very first placement screen so the whole pairing can be
            // retried.
            FragmentUtils.reset(getFragmentManager(), new Screen1());
        }

        @Override
        public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The help button opens the same FAQ screen as the action bar.
            ImageButton buttonHelp = (ImageButton) view.findViewById(R.id.button_help);
            buttonHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InstallZigbeeSensorActivity activity = (InstallZigbeeSensorActivity) getActivity();

                    activity.onFaqPressed();
                }
            });
        }
    }

    public static final class Screen2 extends Screen {
        @Override
        final int getTitle() {
            return R.string.turn_sensor_on;
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_sensor_power_on;
        }

        /**
         * The neutral button opens the manual connect instructions; next starts pairing straight
         * away.
         */
        @Override
        final void onNeutralPressed() {
            push(new Screen2_1());
        }

        @Override
        final void onNextPressed() {
            ((InstallZigbeeSensorActivity) getActivity()).onConnectPressed();
        }
    }

    public static final class Screen2_1 extends Screen {
        @Override
        final int getTitle() {
            return R.string.manual;
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_sensor_connect;
        }

        @Override
        final void onNeutralPressed() {
            push(new Screen2_2());
        }

        @Override
        final void onNextPressed() {
            ((InstallZigbeeSensorActivity) getActivity()).onConnectPressed();
        }
    }

    public static final class Screen2_2 extends Screen {
        @Override
        final int getTitle() {
            return R.string.reset;
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_sensor_reset;
        }

        @Override
        final void onNeutralPressed() {
            // Flag 0 pops everything above the back stack entry named "sensor_battery_placement",
            // the name Screen1 gives when it pushes Screen2, so the user lands on the power-on
            // screen again.
            getActivity().getSupportFragmentManager().popBackStackImmediate("sensor_battery_placement", 0);
        }

        @Override
        final void onNextPressed() {
            onBackPressed();
        }
    }


    public static final class Screen5 extends Screen {
        @Override
        final int getTitle() {
            return R.string.notifications;
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_sensor_notification;
        }


        @Override
        final void onNextPressed() {
            InstallZigbeeSensorActivity activity = (InstallZigbeeSensorActivity) getActivity();

            // ConditionType.of can yield null for a device without a known sensor type; the
            // generic title string then serves as the default title.
            ConditionType type = ConditionType.of(activity.device);
            int stringId = type == null ? R.string.title : type.label;

            // The default message is the device name, e.g. a type label of "Motion" and a device
            // named "Hall" prefill the title "Motion" and the message "Hall".
            activity.screen6 = Screen6.newInstance(activity.getString(stringId), activity.device.getName());
            FragmentUtils.reset(activity.getSupportFragmentManager(), activity.screen6);
        }
    }

    /**
     * Notification setup: validates the title and message, then builds an active rule whose action
     * is a notification and sends it to RulesController.
     */
    public static final class Screen6 extends Screen {

        TextInputLayout titleInputLayout;
        private EditText titleText;

        TextInputLayout messageInputLayout;
        EditText messageText;

        ProgressBar progressBar;

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_sensor_set_notification;
        }

        @Override
        final Integer getMenu() {
            return null;
        }

        @Override
        final int getTitle() {
            return R.string.setup_notification;
        }

        /**
         * Title and message travel as fragment arguments so that they survive fragment recreation,
         * and are read back in onViewCreated.
         */
        public static Screen6 newInstance(String title, String message) {
            Screen6 screen6 = new Screen6();

            Bundle arguments = new Bundle();
            arguments.putString(Extras.EXTRA_TITLE, title);
            arguments.putString(Extras.EXTRA_MESSAGE, message);
            screen6.setArguments(arguments);
            return screen6;
        }

        @Override
        public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            String title = getArguments().getString(Extras.EXTRA_TITLE);
            String message = getArguments().getString(Extras.EXTRA_MESSAGE);

            titleInputLayout = (TextInputLayout) view.findViewById(R.id.title_input);

            titleText = (EditText) view.findViewById(android.support.v4.R.id.title);
            titleText.setText(title);
            titleText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    if (!focused) hideKeyBoard();
                }
            });

            messageInputLayout = (TextInputLayout) view.findViewById(R.id.message_input);

            messageText = (EditText) view.findViewById(R.id.message);
            messageText.setText(message);
            // The cursor goes to the end of the prefilled message and the message field takes
            // focus, since it is the field most likely to be edited.
            messageText.setSelection(messageText.getText().length());
            messageText.requestFocus();
            messageText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    if (!focused) hideKeyBoard();
                }
            });

            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyBoard();
                }
            });

            // setup watchers
            EmptyTextWatcher titleWatcher = new EmptyTextWatcher(titleText.getText());
            // Empty-field errors are shown under the field that is empty, e.g. clearing the title
            // shows "title is missing" under the title.
            titleWatcher.callback = new EmptyTextWatcher.Callback() {
                @Override
                public void onEditTextChanged(Editable editable, boolean isEmpty) {
                    titleInputLayout.setError(isEmpty ? getString(R.string.title_is_missing) : null);
                }
            };

            EmptyTextWatcher messageWatcher = new EmptyTextWatcher(messageText.getText());
            messageWatcher.callback = new EmptyTextWatcher.Callback() {
                @Override
                public void onEditTextChanged(Editable editable, boolean isEmpty) {
                    messageInputLayout.setError(isEmpty ? getString(R.string.message_is_missing) : null);
                }
            };

            // Both byte-length watchers receive this one map, seeded with each field's current
            // UTF-8 byte count; identity keys tie each entry to its Editable object rather than
            // its text, so two fields with equal text still keep separate entries.
            Map<Spannable, Integer> spannableByteLengthMap = new IdentityHashMap<>(2);
            spannableByteLengthMap.put(titleText.getText(), titleText.getText().toString().getBytes(StandardCharsets.UTF_8).length);
            spannableByteLengthMap.put(messageText.getText(), messageText.getText().toString().getBytes(StandardCharsets.UTF_8).length);

            MaximumByteLengthTextWatcher titleMaxLengthWatcher = new MaximumByteLengthTextWatcher(titleText, spannableByteLengthMap);
            MaximumByteLengthTextWatcher messageMaxLengthWatcher = new MaximumByteLengthTextWatcher(messageText, spannableByteLengthMap);

            // Shared by both fields, so the size error is always shown under the message field;
            // when the limit is no longer reached, it falls back to the missing-message error or
            // clears the error.
            final MaximumByteLengthTextWatcher.Callback callback = new MaximumByteLengthTextWatcher.Callback() {
                @Override
                public void onSizeChanged(boolean maximumReached) {
                    messageInputLayout.setError(maximumReached ? getString(R.string.maximum_size_reached) : TextUtils.isEmpty(messageText.getText()) ? getString(R.string.message_is_missing) : null);
                }
            };

            titleMaxLengthWatcher.callback = callback;
            messageMaxLengthWatcher.callback = callback;

            // setup watcher container
            TextWatcherContainer watcherContainer = new TextWatcherContainer();
            // The same container is registered on both fields below, with each watcher added under
            // the field it belongs to.
            watcherContainer.add(titleText, titleWatcher);
            watcherContainer.add(titleText, titleMaxLengthWatcher);

            watcherContainer.add(messageText, messageWatcher);
            watcherContainer.add(messageText, messageMaxLengthWatcher);

            titleText.addTextChangedListener(watcherContainer);
            messageText.addTextChangedListener(watcherContainer);
        }

        final void hideKeyBoard() {
            Keyboard.hideFrom(getContext(), titleText);
            Keyboard.hideFrom(getContext(), messageText);
        }

        @Override
        final void onNextPressed() {
            // The checks run in order (title, message, then size) and stop at the first failure
            // with a toast, so no request is sent.
            String title = titleText.getText().toString();
            if (TextUtils.isEmpty(title)) {
                Toast.makeText(getContext(), R.string.title_is_missing, Toast.LENGTH_SHORT).show();
                return;
            }

            String message = messageText.getText().toString();
            if (TextUtils.isEmpty(message)) {
                Toast.makeText(getContext(), R.string.message_is_missing, Toast.LENGTH_SHORT).show();
                return;
            }

            // The limit is on UTF-8 bytes, not characters: e.g. a 4-byte title "Door" with a
            // 58-byte message gives 62 and passes, while one more byte fails; each "é" counts as 2
            // bytes.
            byte[] titleBytes = title.getBytes(StandardCharsets.UTF_8);
            byte[] messageBytes = message.getBytes(StandardCharsets.UTF_8);
            int combinedSize = titleBytes.length + messageBytes.length;
            if (combinedSize > 62) {
                Toast.makeText(getContext(), R.string.maximum_size_reached, Toast.LENGTH_SHORT).show();
                return;
            }

            InstallZigbeeSensorActivity activity = (InstallZigbeeSensorActivity) getActivity();

            // Locks the UI until onRuleUpdated or onRuleUpdateFailed releases it.
            activity.screen6.progressBar.setVisibility(View.VISIBLE);
            activity.screen6.setButtonsEnabled(false);

            activity.blockBackNavigation = true;
            activity.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            List<ICondition> conditions = new ArrayList<>();

            // The factory can return null, in which case the rule is created with a notification
            // action but without any condition.
            Condition condition = Conditions.getFactory(ConditionType.of(activity.device)).createCondition(activity.device);
            if (condition != null) {
                conditions.add(condition);
            }

            Notification notification = new Notification(title, message);
            // The rule name joins title and message, e.g. "Door" and "Opened" give "Door: Opened";
            // Locale.US keeps the formatting independent of the device locale.
            String name = String.format(Locale.US, "%s: %s", title, message);
            Rule rule = new Rule();
            rule.setName(name);
            rule.active = true;
            rule.addAll(conditions);
            rule.addAction(notification);

            long homeId = ApplicationContext.getInstance().getSmartHomeContext().home.id;
            // The rule belongs to the home that is currently selected; the activity is passed both
            // as context and as the callback that receives the result.
            RulesController.getInstance().create(activity, activity, homeId, rule);
        }
    }


    public static final class Screen7 extends Screen {
        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_sensor_notification_created;
        }

        @Override
        final int getTitle() {
            return R.string.notification_created;
        }

        @Override
        final Integer getMenu() {
            return null;
        }

        @Override
        final void onNextPressed() {
            getActivity().finish();
        }
    }

    public static final class Screen1 extends Screen {
        @Override
        final void onNextPressed() {
            // The name given here is the back stack entry that Screen2_2 later returns to.
            push(new Screen2(), "sensor_battery_placement");
        }

        @Override
        final int getTitle() {
            return R.string.connect_nearby;
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_sensor_placement;
        }
    }

    /**
     * Shows the loading screen, prepares the countdown for the option's timeout and submits the
     * connect task; the timer only starts in onConnectStarted.
     */
    final void onConnectPressed() {
        final int timeout = connectOption.timeout;

        screen3 = InstallZigbeeSensorActivity.Screen3.newInstance(timeout);
        // Ticks every 100 ms over timeout milliseconds, e.g. a 30000 ms timeout with 29900 ms left
        // sets progress to 100.
        timer = new CountDownTimer(timeout, 100) {
            @Override
            public void onTick(final long millisUntilFinished) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        screen3.setProgress((int) (timeout - millisUntilFinished));
                    }
                });
            }

            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The last tick can come before the end, so onFinish sets the bar to
                        // exactly its maximum.
                        screen3.setProgress(timeout);
                    }
                });
            }
        };

        FragmentUtils.reset(getSupportFragmentManager(), screen3);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The task runs on the executor thread, and its callbacks are dispatched via
        // MainThreadExecutor.
        ConnectTask connectTask = new ConnectTask(device, connectOption, this, MainThreadExecutor.getInstance());
        executor.submit(connectTask);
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

    @Override
    public final void onConnectStarted() {
        // Fragment calls are unsafe once the state is saved or the activity is finishing, so a
        // start reported then is ignored and the timer is not run.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }

        screen3.setIndeterminate(false);
        timer.start();
    }

    @Override
    public final void onConnectSuccess() {
        // The timer is cancelled before the state guard so it stops even when the result waits
        // for the screen to resume.
        timer.cancel();
        // A success reported while the activity is finishing is dropped; one that arrives while
        // the state is saved is kept for onResumeFragments.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            pendingConnectSuccess = !isFinishing();
            return;
        }
        pendingConnectSuccess = false;

        setResult(Activity.RESULT_OK);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        screen3.setIndeterminate(true);

        // Created on every success so that the rename callbacks can use screen4B even when the
        // plain success screen is shown instead.
        screen4B = Screen4B.newInstance(device.getName());

        FragmentUtils.reset(getSupportFragmentManager(), renameAndNotification ? screen4B : new InstallZigbeeSensorActivity.Screen4A());
    }

    @Override
    public final void onConnectFailed(int errorCode) {
        timer.cancel();
        // Unlike success, no pending flag is recorded here, so a failure arriving while the state
        // is saved leaves the connecting screen in place.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FragmentUtils.reset(getSupportFragmentManager(), new Screen4D());
    }

    @Override
    public final void onRenameSuccess() {
        // Releases the locks set by Screen4B and moves on to the notification step.
        blockBackNavigation = false;
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FragmentUtils.reset(getSupportFragmentManager(), new Screen5());
    }

    @Override
    public final void onRenameFailed(int errorCode) {
        // Restores the rename screen so the user can try again after the error dialog.
        screen4B.progressBar.setVisibility(View.INVISIBLE);
        screen4B.setButtonsEnabled(true);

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

        FragmentUtils.reset(getSupportFragmentManager(), new InstallZigbeeSensorActivity.Screen7());
    }

    @Override
    public final void onRuleUpdateFailed(int errorCode) {
        // Re-enables the notification form so the request can be sent again after the error
        // dialog.
        screen6.progressBar.setVisibility(View.INVISIBLE);
        screen6.setButtonsEnabled(true);

        blockBackNavigation = false;
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        new ErrorHandler(this).showDialog(errorCode);
    }

}
