/*
 * A progress dialog that creates a device and then connects it through a background ConnectTask.
 * If the connect attempt fails with code -3, the task waits for the user to press Retry. The
 * task's state field (1 creating, 2 connecting, 3 waiting for retry) drives both the dialog
 * updates and the rollback. The fragment is retained and not cancelable, so the task keeps running
 * across activity recreation. The host Callback hears of success two seconds after connecting, or
 * of cancellation.
 */
package com.veltanix.smarthome.commons.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.business.ConnectDevice;
import com.veltanix.smarthome.commons.business.CreateDevice;
import com.veltanix.smarthome.commons.business.DeleteDevice;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.net.Recipient;
import com.veltanix.smarthome.commons.tasks.QueuedTask;
import com.veltanix.smarthome.commons.utils.Extras;

import java.lang.ref.WeakReference;

public class ConnectDialogFragment extends ProgressDialogFragment {

    public final static String TAG = "ConnectDialogFragment";

    /**
     * The fragment reaches its running task only through this reference, for Retry, for the button
     * state in onStart and for cancel.
     */
    private WeakReference<ConnectTask> taskWeakRef;

    /**
     * Package-private so ConnectTask's delayed success runnable can read it.
     */
    Callback callback;

    public interface Callback {
        public void onDeviceConnected();
        public void onConnectCancelled();
    }

    public static ConnectDialogFragment newInstance(Device device, ConnectOption method) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Extras.EXTRA_DEVICE, device);
        bundle.putSerializable(Extras.EXTRA_LEARN_METHOD, method);
        // The positive button is Retry and the negative one Cancel; AlertDialogFragment resolves
        // these IDs to text in onCreate.
        bundle.putInt(Extras.EXTRA_DIALOG_POSITIVE_BUTTON_TEXT_ID, R.string.retry);
        bundle.putInt(Extras.EXTRA_DIALOG_NEGATIVE_BUTTON_TEXT_ID, R.string.cancel);
        bundle.putInt(Extras.EXTRA_DIALOG_CAPTION_ID, R.string.please_wait);

        ConnectDialogFragment fragment = new ConnectDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        Device device = (Device) bundle.getSerializable(Extras.EXTRA_DEVICE);
        ConnectOption method = (ConnectOption) bundle.getSerializable(Extras.EXTRA_LEARN_METHOD);

        setTitle(method.title);
        // Retaining keeps this instance and its task across activity recreation, so onCreate, and
        // the task start below, run once per fragment.
        setRetainInstance(true);
        setCancelable(false);

        ConnectTask task = new ConnectTask(this, device, method);
        taskWeakRef = new WeakReference<>(task);
        task.execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The positive button's listener is replaced so Retry wakes the waiting task instead of
        // dismissing the dialog.
        Button button = getDialog().getButton(Dialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                taskWeakRef.get().retry();
            }
        });
        ConnectTask task = taskWeakRef.get();
        // Retry is enabled only while the task waits in state 3; this is rechecked on every start
        // because the state may change while the fragment is stopped.
        setEnabled(Dialog.BUTTON_POSITIVE, task != null && task.state == 3);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // cancel(true) may interrupt the task's thread, including a wait for Retry, before the
        // host is told.
        taskWeakRef.get().cancel(true);

        if (callback != null) {
            callback.onConnectCancelled();
        }
    }

    public static final class ConnectTask extends QueuedTask<Void, Void> {

        private WeakReference<ConnectDialogFragment> fragment;
        private Device device;
        private ConnectOption method;
        private Recipient<Boolean> recipient = new Recipient<>();
        /**
         * Volatile because call() writes it while onProgressUpdate, onStart and rollback read it,
         * and each write must be visible to those readers.
         */
        private volatile int state = 0;

        public ConnectTask(ConnectDialogFragment fragment, Device device, ConnectOption method) {
            super(fragment.getActivity());
            this.fragment = new WeakReference<>(fragment);
            this.device = device;
            this.method = method;
        }

        @Override
        protected Integer call() throws Exception {

            // State 1 tells rollback that the device may not exist yet, so nothing needs undoing.
            state = 1;
            new CreateDevice(device).execute();

            // Each pass publishes state 2 and tries to connect. Success breaks out at once,
            // skipping the wait. Error -3 moves to state 3 and waits. Any other error is rethrown
            // and ends the task.
            while (true) {
                try {
                    state = 2;
                    publishProgress();

                    new ConnectDevice(device, method).execute();
                    break;

                } catch (GeneralTaskException e) {
                    if (e.errorCode != -3) {
                        throw e;
                    }

                    state = 3;
                    publishProgress();
                }

                // Wait until the user asks for a retry
                if (state == 3 && recipient.waitFor(Integer.MAX_VALUE)) {
                    // A true result from the wait, as delivered by retry's wakeUp(true), starts
                    // another connect attempt; otherwise the loop ends.
                    continue;
                } else {
                    break;
                }
            }

            return 200;
        }

        @Override
        protected final void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            ConnectDialogFragment fragment = this.fragment.get();
            // The task can outlive the fragment or run while it is detached, so UI updates are
            // skipped then.
            if (fragment == null || fragment.isAdded() == false) {
                return;
            }

            switch (state) {
                // A new attempt resets the buttons: Cancel is enabled and cancels the dialog,
                // which reaches onCancel and cancels the task, while Retry is disabled until a
                // failure.
                case 2:
                    fragment.setEnabled(Dialog.BUTTON_NEGATIVE, true);
                    fragment.setCaption(method.message);
                    fragment.setButton(Dialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            fragment.getDialog().cancel();
                        }
                    });
                    fragment.setButton(Dialog.BUTTON_POSITIVE, context.getString(R.string.retry), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            retry();
                        }
                    });
                    fragment.setEnabled(Dialog.BUTTON_POSITIVE, false);

                    int timeout = method.timeout;
                    // The previous countdown is stopped so a retry never leaves two timers driving
                    // the same progress bar.
                    if (fragment.timer != null) {
                        fragment.timer.cancel();
                    }

                    // The bar's maximum equals the method timeout, so the countdown fills it in
                    // timeout steps.
                    fragment.progressBar.setMax(timeout);
                    fragment.progressBar.setIndeterminate(false);

                    fragment.timer = fragment.createCountDownTimer(timeout);
                    fragment.timer.start();
                    break;

                case 3:
                    // The failure leaves the task blocked in call() until Retry is pressed.
                    fragment.setEnabled(Dialog.BUTTON_POSITIVE, true);
                    fragment.setCaption(R.string.failed_to_connect);
                    break;
            }
        }

        public final void retry() {
            recipient.wakeUp(true);
        }

        @Override
        protected final void onSuccess() {
            super.onSuccess();

            ConnectDialogFragment fragment = this.fragment.get();
            if (fragment != null) {
                fragment.setCaption(R.string.successfully_connected);
                fragment.progressBar.setIndeterminate(true);
            }

            // The 2000 ms delay keeps the success caption visible; the weak reference is read
            // again because the fragment may be gone by then.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ConnectDialogFragment fragment = ConnectTask.this.fragment.get();
                    if (fragment != null && fragment.callback != null) {
                        fragment.callback.onDeviceConnected();
                    }
                }
            }, 2000);
        }

        @Override
        protected final void rollback() {
            super.rollback();

            // Undo depends on how far the task got. Case 2 has no break, so after the disconnect
            // it falls through and also deletes the device, as case 3 does.
            switch (state) {
                case 1:
                    // Nothing to undo
                    break;

                case 2:
                    // Send a disconnect for the pending connect, then delete the device
                    SmartHomeContext smartHomeContext = ApplicationContext.getInstance().getSmartHomeContext();
                    Home home = smartHomeContext.home;
                    Gateway gateway = smartHomeContext.gateway;
                    try {
                        Message disconnectMessage = new MessageFactory(gateway)
                                .connect(device, 2, method.method)
                                .setVersion(home.versions);
                        ApplicationContext.getInstance().getGatewayControl().send(disconnectMessage);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                case 3:
                    // Delete the created device
                    try {
                        new DeleteDevice(device).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
