/*
 * Walks the user through pairing one Zigbee light as a sequence of fragments in R.id.content:
 * placement, connect mode, and a loading screen with a countdown. The flow then ends on a success,
 * rename or failure screen. Screen2 creates the loading screen and timer, then submits a
 * ConnectTask with abortOnTimeout set on a single-thread executor. The task's callbacks return
 * through MainThreadExecutor to this activity, which swaps the screens. Screen changes are skipped
 * while the activity is finishing or after its state is saved, and a success that arrives then is
 * replayed from onResumeFragments.
 */
package com.veltanix.smarthome.ics2000.features.devices.installation;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.FragmentUtils;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.utils.ErrorHandler;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.MainThreadExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InstallZigbeeLightActivity extends InstallActivity implements
        ConnectTask.Callback,
        RenameDeviceTask.Callback {

    /**
     * Single thread, so the connect and rename tasks run one after the other; it is shut down in
     * onDestroy.
     */
    ExecutorService executor;
    Device device;
    /**
     * Set once in onCreate from the device's first connect option; its timeout drives both the
     * countdown and the task's wait.
     */
    ConnectOption connectOption;
    /**
     * Both fields are created in Screen2.onNextPressed before the task is submitted, so the
     * connect callbacks find them set.
     */
    ScreenLoading screen3;
    /**
     * Created on every success, though it is only shown when rename is set; onRenameFailed and
     * Screen4B.onNextPressed reach it through this field.
     */
    ScreenRename screen4B;
    CountDownTimer timer;
    private boolean rename;
    /**
     * True while a rename request is in flight; together with the loading screen, it turns Back
     * into a please-wait toast.
     */
    boolean blockBackNavigation;
    /**
     * Set when a success arrives after state was saved, so that success can be replayed once the
     * fragments resume.
     */
    private boolean pendingConnectSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.executor = Executors.newSingleThreadExecutor();
        // RENAME decides whether success leads to the rename screen (true) or to the plain success
        // screen (the default, false).
        this.rename = getIntent().getBooleanExtra("RENAME", false);
        this.device = (Device) getIntent().getSerializableExtra(Extras.EXTRA_DEVICE);
        // Throws if the device has no connect options.
        this.connectOption = device.getConnectOptions().get(0);

        getSupportFragmentManager()
                .beginTransaction().replace(R.id.content, new Screen1()).commit();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The replay recomputes the flag; with state no longer saved, the flag becomes false, so
        // the success is applied once.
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
        if (blockBackNavigation || getSupportFragmentManager().findFragmentById(R.id.content) instanceof ScreenLoading) {
            Toast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onConnectStarted() {

        // The determinate countdown starts only after the gateway acknowledged the request; until
        // then, the loading screen stays indeterminate.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) return;

        screen3.setIndeterminate(false);
        timer.start();
    }

    @Override
    public final void onConnectSuccess() {

        // The timer is cancelled before the state check, so it stops even when the screen cannot
        // change right now.
        timer.cancel();

        // True only when the activity is alive but its state is saved, which is the one case where
        // success must wait for onResumeFragments.
        pendingConnectSuccess = !isFinishing() && getSupportFragmentManager().isStateSaved();
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) return;

        // RESULT_OK is set before any rename, so the caller sees the pairing as done even if the
        // user leaves the rename screen.
        setResult(RESULT_OK);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        screen3.setIndeterminate(true);

        screen4B = Screen4B.newInstance(device.getName());
        // Replaces the content with the rename screen, prefilled with the device's current name,
        // or with the plain success screen.
        FragmentUtils.reset(getSupportFragmentManager(), rename
                ? screen4B
                : new Screen4A());
    }

    @Override
    public final void onConnectFailed(int errorCode) {

        timer.cancel();

        if (isFinishing() || getSupportFragmentManager().isStateSaved()) return;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FragmentUtils.reset(getSupportFragmentManager(), new Screen4D());
    }

    @Override
    public final void onRenameSuccess() {
        blockBackNavigation = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        finish();
    }

    @Override
    public final void onRenameFailed(final int errorCode) {

        // Undoes what Screen4B.onNextPressed disabled, so the user can retry or go back, then
        // shows the error in a dialog.
        screen4B.progressBar.setVisibility(View.INVISIBLE);
        screen4B.setButtonsEnabled(true);

        blockBackNavigation = false;
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        new ErrorHandler(this).showDialog(errorCode);
    }

    public static final class Screen1 extends Screen {

        @Override
        final void onNextPressed() {
            push(new Screen2());
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_light_placement;
        }

        @Override
        final int getTitle() {
            return R.string.connect_nearby;
        }
    }

    public static final class Screen2 extends Screen {

        @Override
        final void onNextPressed() {

            final InstallZigbeeLightActivity activity = (InstallZigbeeLightActivity) getActivity();
            // Given in milliseconds, this value is the loading bar's maximum and the countdown
            // span, while ConnectTask itself waits at least 12 seconds.
            final int timeout = activity.connectOption.timeout;

            Bundle arguments = new Bundle();
            arguments.putInt(Extras.EXTRA_MAXIMUM_VALUE, timeout);

            ScreenLoading screen3 = new Screen3();
            screen3.setArguments(arguments);
            activity.screen3 = screen3;

            // Ticks every 100 ms, but only from the moment onConnectStarted starts it after the
            // gateway's acknowledgement.
            activity.timer = new CountDownTimer(timeout, 100) {
                @Override
                public final void onTick(long millisUntilFinished) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // Progress is the elapsed time: with a 30000 ms timeout and 21000 ms
                            // left, the bar shows 9000.
                            int progress = timeout - (int) millisUntilFinished;
                            activity.screen3.setProgress(progress);
                        }
                    });
                }

                @Override
                public final void onFinish() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // Pins the bar at its maximum when the countdown ends, since the last
                            // tick can fall short of it.
                            activity.screen3.setProgress(timeout);
                        }
                    });
                }
            };

            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentUtils.reset(fm, activity.screen3);

            // The screen stays on during pairing; the success and failure handlers clear the flag
            // again.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            ConnectTask task = new ConnectTask(
                    activity.device,
                    activity.connectOption,
                    activity,
                    MainThreadExecutor.getInstance()
            );
            // A timed-out wait then reports failure and asks the gateway to abort the pairing.
            task.abortOnTimeout = true;
            activity.executor.submit(task);
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_light_connect;
        }

        @Override
        final int getTitle() {
            return R.string.connect_mode;
        }
    }

    public static final class Screen3 extends ScreenLoading {

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_light_connecting;
        }
    }

    public static final class Screen4A extends Screen {

        @Override
        final void onNextPressed() {
            getActivity().finish();
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_device_success;
        }

        @Override
        final int getTitle() {
            return R.string.successfully_connected;
        }
    }

    public static final class Screen4B extends ScreenRename {
        public static Screen4B newInstance(String name) {
            Bundle arguments = new Bundle();
            arguments.putString(Extras.EXTRA_NAME, name);
            Screen4B fragment = new Screen4B();
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        final void onNextPressed() {

            final InstallZigbeeLightActivity activity = (InstallZigbeeLightActivity) getActivity();

            activity.screen4B.progressBar.setVisibility(View.VISIBLE);
            activity.screen4B.setButtonsEnabled(false);

            // Back and Up stay blocked until the rename ends, and onRenameSuccess or
            // onRenameFailed lifts the block.
            activity.blockBackNavigation = true;
            activity.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            String name = activity.screen4B.getName();
            // An unchanged name skips the network request and finishes at once.
            if (activity.device.getName().equals(name)) {
                activity.onRenameSuccess();
            } else {
                final RenameDeviceTask task = new RenameDeviceTask(
                        activity.device,
                        name,
                        activity,
                        MainThreadExecutor.getInstance()
                );
                activity.executor.submit(task);
            }
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_device_rename;
        }
    }

    public static final class Screen4D extends Screen {

        @Override
        final void onNextPressed() {
            // Retrying starts over from the placement screen.
            FragmentUtils.reset(getFragmentManager(), new Screen1());
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            ImageButton helpButton = (ImageButton) view.findViewById(R.id.button_help);
            // Opens the same FAQ screen as the toolbar help item.
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ((InstallZigbeeLightActivity)getActivity()).onFaqPressed();
                }
            });
        }

        @Override
        final int getLayout() {
            return R.layout.fragment_install_zigbee_device_failed;
        }

        @Override
        final int getTitle() {
            return R.string.failed_to_connect;
        }
    }
}
