/*
 * Guides the user through pairing a Zigbee remote as a chain of fragment screens hosted by one
 * activity: notice, placement and preparation, a progress screen while connecting, then success,
 * rename, failure or usage information. Screen3 builds the progress screen and a countdown timer
 * sized to the first connect option's timeout, then submits a ConnectTask to a single-thread
 * executor. Results arrive through the Callback methods, which swap the shown fragment. The fields
 * screen4, screen5B, timer and blockBackNavigation are written by the screens and read by the
 * callbacks, so Screen3 must run before any connect callback uses screen4 or timer.
 */
package com.veltanix.smarthome.ics2000.features.devices.installation;

import android.os.Bundle;
import android.os.CountDownTimer;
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

public class InstallZigbeeRemoteActivity extends InstallActivity implements
    ConnectTask.Callback, RenameDeviceTask.Callback {

  Device device;
  ConnectOption connectOption;
  /**
   * Runs ConnectTask and RenameDeviceTask one at a time on a single background thread; shut down
   * in onDestroy.
   */
  ExecutorService executor;

  ScreenLoading screen4;
  ScreenRename screen5B;
  /**
   * Created in Screen3.onNextPressed; every connect callback touches it, so it stays null until
   * that screen has advanced.
   */
  CountDownTimer timer;

  /**
   * Read from the "RENAME" intent extra, defaulting to false; after a successful connect it picks
   * the rename screen over the plain success screen.
   */
  private boolean rename;
  /**
   * True while a rename is in flight, so back presses only show a "please wait" toast.
   */
  boolean blockBackNavigation;
  /**
   * Remembers a connect success that arrived after the fragment state was saved, when a fragment
   * transaction cannot be committed; onResumeFragments replays it.
   */
  private boolean pendingConnectSuccess;

  @Override protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.executor = Executors.newSingleThreadExecutor();

    this.rename = this.getIntent().getBooleanExtra("RENAME", false);

    this.device = (Device) this.getIntent().getSerializableExtra(Extras.EXTRA_DEVICE);
    // Only the first connect option is used, so an empty list would throw here.
    this.connectOption = this.device.getConnectOptions().get(0);

    this.getSupportFragmentManager().beginTransaction()
        .replace(R.id.content, new Screen1())
        .commit();
  }

  @Override protected void onResumeFragments() {
    super.onResumeFragments();
    // Replays a deferred success once fragments can be changed again; the replay recomputes the
    // flag, which then becomes false.
    if (this.pendingConnectSuccess) {
      this.onConnectSuccess();
    }
  }

  @Override protected void onDestroy() {
    this.executor.shutdown();
    super.onDestroy();
  }

  @Override public void onBackPressed() {
    // Back is refused while the connecting screen is shown or a rename is running.
    if (!this.blockBackNavigation && !(this
        .getSupportFragmentManager()
        .findFragmentById(R.id.content) instanceof Screen4)
    ) {
      super.onBackPressed();
    } else {
      Toast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
    }
  }

  @Override public final void onConnectStarted() {
    // Switches the progress bar from indeterminate to determinate and starts the timer, unless the
    // activity is closing or its state is saved.
    if (!this.isFinishing() && !this.getSupportFragmentManager().isStateSaved()) {
      this.screen4.setIndeterminate(false);
      this.timer.start();
    }
  }

  @Override public final void onConnectSuccess() {
    this.timer.cancel();
    // For example, if success arrives while the activity is in the background with saved state,
    // the flag becomes true and no transition happens here; the later replay cancels the timer
    // again and proceeds.
    this.pendingConnectSuccess = !this.isFinishing() && this.getSupportFragmentManager().isStateSaved();
    if (!this.isFinishing() && !this.getSupportFragmentManager().isStateSaved()) {
      this.setResult(RESULT_OK);
      this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      this.screen4.setIndeterminate(true);
      // The rename screen is built even when rename is false; onRenameFailed reads its progress
      // bar and buttons.
      this.screen5B = Screen5B.newInstance(this.device.getName());
      FragmentUtils.reset(
          this.getSupportFragmentManager(),
          this.rename
              ? this.screen5B
              : new Screen5A());
    }
  }

  @Override public final void onConnectFailed(final int error) {
    this.timer.cancel();
    if (!this.isFinishing() && !this.getSupportFragmentManager().isStateSaved()) {
      this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      FragmentUtils.reset(this.getSupportFragmentManager(), new Screen5D());
    }
  }

  @Override public final void onRenameSuccess() {
    this.blockBackNavigation = false;
    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    FragmentUtils.reset(this.getSupportFragmentManager(), new Screen6());
  }

  @Override public final void onRenameFailed(final int error) {
    // Restores the rename screen so the user can retry, then shows the error dialog for the given
    // code.
    this.screen5B.progressBar.setVisibility(View.INVISIBLE);
    this.screen5B.setButtonsEnabled(true);
    this.blockBackNavigation = false;
    this.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    new ErrorHandler(this).showDialog(error);
  }

  public static final class Screen1 extends Screen {
    @Override int getTitle() {
      return R.string.important_notice;
    }

    @Override int getLayout() {
      return R.layout.fragment_install_zigbee_remote_notice;
    }

    @Override final void onNextPressed() {
      this.push(new Screen2());
    }
  }

  public static final class Screen2 extends Screen {
    @Override int getTitle() {
      return R.string.connect_nearby;
    }

    @Override int getLayout() {
      return R.layout.fragment_install_zigbee_remote_placement;
    }

    @Override final void onNextPressed() {
      this.push(new Screen3());
    }
  }

  public static final class Screen3 extends Screen {
    @Override int getTitle() {
      return R.string.preparation;
    }

    @Override int getLayout() {
      return R.layout.fragment_install_zigbee_remote_connect;
    }

    @Override final void onNextPressed() {
      final InstallZigbeeRemoteActivity activity =
          (InstallZigbeeRemoteActivity) this.getActivity();

      final int timeout = activity.connectOption.timeout;

      final Bundle arguments = new Bundle();
      arguments.putInt(Extras.EXTRA_MAXIMUM_VALUE, timeout);

      final Screen4 screen4 = new Screen4();
      screen4.setArguments(arguments);

      activity.screen4 = screen4;

      // The timeout is passed as milliseconds and ticks come every 100 ms. Progress is the elapsed
      // time, so with a timeout of 30000 and 12000 ms left the bar shows 18000 of the 30000
      // maximum.
      activity.timer = new CountDownTimer(timeout, 100) {
        @Override public void onTick(long millisUntilFinished) {
          activity.runOnUiThread(new Runnable() {
            @Override public void run() {
              activity.screen4.setProgress((int) (timeout - millisUntilFinished));
            }
          });
        }

        // Fills the bar to its maximum when time runs out; the outcome still waits for the task's
        // callback.
        @Override public void onFinish() {
          activity.runOnUiThread(new Runnable() {
            @Override public void run() {
              activity.screen4.setProgress(timeout);
            }
          });
        }
      };

      FragmentUtils.reset(
          activity.getSupportFragmentManager(),
          activity.screen4);

      // Keeps the screen awake during the connect; the success and failure callbacks clear the
      // flag.
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      // The task reports back through MainThreadExecutor, so the callbacks run off the executor
      // thread and can touch views.
      final ConnectTask task = new ConnectTask(
          activity.device,
          activity.connectOption,
          activity,
          MainThreadExecutor.getInstance());

      activity.executor.submit(task);
    }
  }

  public static final class Screen4 extends ScreenLoading {
    @Override int getLayout() {
      return R.layout.fragment_install_zigbee_remote_connecting;
    }
  }

  public static final class Screen5A extends Screen {
    @Override int getTitle() {
      return R.string.successfully_connected;
    }

    @Override int getLayout() {
      return R.layout.fragment_install_zigbee_remote_success;
    }

    @Override final void onNextPressed() {
      this.getActivity().finish();
    }
  }

  public static final class Screen5B extends ScreenRename {
    /**
     * Passes the device's current name as an argument so the rename field can start with it.
     */
    public static Screen5B newInstance(final String name) {
      final Bundle arguments = new Bundle();
      arguments.putString(Extras.EXTRA_NAME, name);

      Screen5B screen5B = new Screen5B();
      screen5B.setArguments(arguments);
      return screen5B;
    }

    @Override int getLayout() {
      return R.layout.fragment_install_zigbee_device_rename;
    }

    /**
     * Backing out of rename skips the rename and goes to the usage screen.
     */
    @Override final void onBackPressed() {
      FragmentUtils.reset(this.getFragmentManager(), new Screen6());
    }

    @Override final void onNextPressed() {
      final InstallZigbeeRemoteActivity activity =
          (InstallZigbeeRemoteActivity) this.getActivity();

      // Locks the UI (progress shown, buttons and up navigation disabled, back blocked) until
      // onRenameSuccess or onRenameFailed unlocks it.
      activity.screen5B.progressBar.setVisibility(View.VISIBLE);
      activity.screen5B.setButtonsEnabled(false);
      activity.blockBackNavigation = true;
      activity.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      final String name = activity.screen5B.getName();

      // An unchanged name skips the network task and takes the success path directly.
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
  }

  public static final class Screen5D extends Screen {
    @Override int getTitle() {
      return R.string.failed_to_connect;
    }

    @Override int getLayout() {
      return R.layout.fragment_install_zigbee_device_failed;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      ((ImageButton) view.findViewById(R.id.button_help)).setOnClickListener(
          new View.OnClickListener() {
            @Override public void onClick(View v) {
              ((InstallZigbeeRemoteActivity) getActivity()).onFaqPressed();
            }
          });
    }

    @Override final void onNextPressed() {
      // Retrying restarts the whole flow from the notice screen.
      FragmentUtils.reset(this.getFragmentManager(), new Screen1());
    }
  }

  public static final class Screen6 extends Screen {
    @Override int getTitle() {
      return R.string.usage_information;
    }

    @Override int getLayout() {
      return R.layout.fragment_install_zigbee_remote_usage;
    }

    /**
     * The OK result was already set in onConnectSuccess, so finishing here reports success to the
     * caller.
     */
    @Override final void onNextPressed() {
      this.getActivity().finish();
    }
  }
}
