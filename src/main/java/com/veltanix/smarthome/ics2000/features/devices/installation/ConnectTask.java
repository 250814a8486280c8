/*
 * Runs one device-pairing attempt against the gateway on a background thread and reports the
 * outcome through a three-method callback. run builds a connect request, channel-based for
 * BrelActuator and method-based otherwise, and sends it. On acknowledgement it waits for an update
 * event carrying the next device-data version. A paired device in that event is merged into the
 * held device and saved with the home's new versions; anything else ends as a failure. Every
 * callback is posted to the supplied executor, and with abortOnTimeout set, a timed-out wait is
 * followed by an abort request.
 */
package com.veltanix.smarthome.ics2000.features.devices.installation;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.brel.BrelActuator;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.net.AwaitUpdateEvent;
import com.veltanix.smarthome.commons.net.GatewayClient;
import com.veltanix.smarthome.commons.utils.Log;

import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executor;

final class ConnectTask implements Runnable {
    /**
     * When true, a socket timeout or a GeneralTaskException with code 240 or -3 during the wait
     * reports failure and sends an abort request; when false, those errors fall through to the
     * generic handler. The caller sets it after construction and before the task runs.
     */
    boolean abortOnTimeout;
    private Device device;
    private ConnectOption method;
    private Callback callback;

    ConnectTask(Device device, ConnectOption method, final Callback callback, final Executor callbackExecutor) {
        this.device = device;
        this.method = method;
        // The caller's callback is held weakly, so a pending task does not keep it reachable; if
        // it has been collected by the time an event runs, that event is dropped.
        final WeakReference<Callback> callbackWeakReference = new WeakReference<>(callback);
        // Each wrapper method only posts to callbackExecutor, so run never calls the real callback
        // on its own thread.
        this.callback = new Callback() {

            @Override
            public final void onConnectStarted() {
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        Callback callback = callbackWeakReference.get();
                        if (callback != null) {
                            callback.onConnectStarted();
                        }
                    }
                });
            }

            @Override
            public final void onConnectSuccess() {
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        Callback callback = callbackWeakReference.get();
                        if (callback != null) {
                            callback.onConnectSuccess();
                        }
                    }
                });
            }

            @Override
            public final void onConnectFailed(final int errorCode) {
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        Callback callback = callbackWeakReference.get();
                        if (callback != null) {
                            callback.onConnectFailed(errorCode);
                        }
                    }
                });
            }
        };
    }

    @Override
    public final void run() {
        try {

            Log.d("onInBackground: " + this, Log.Category.ASYNC_TASKS);

            final ApplicationContext applicationContext = ApplicationContext.getInstance();

            Home home = applicationContext.getSmartHomeContext().home;
            Gateway gateway = applicationContext.getSmartHomeContext().gateway;

            try {
                final GatewayClient client = applicationContext.getGatewayControl();
                MessageFactory messageFactory = new MessageFactory(gateway);

                final Message message;
                if (device instanceof BrelActuator) {
                    message = messageFactory.connect(device, method.channel);
                } else {
                    message = messageFactory.connect(device, 1, method.method);
                }

                message.setVersion(home.versions);

                // A response without acknowledgement ends the attempt here with the gateway's own
                // error code, before onConnectStarted is reported.
                final Message response = client.send(message);
                if (!response.isAcknowledge()) {

                    callback.onConnectFailed(response.getErrorCode());
                    return;
                }

                callback.onConnectStarted();

                try {

                    // The wait is never shorter than 12 seconds: an option timeout of 5000 ms
                    // becomes 12000, while 30000 stays 30000.
                    final int timeout = Math.max(method.timeout, 12 * 1000);
                    // The awaited event must carry the version after the one in the
                    // acknowledgement, so a deviceDataVersion of 7 means waiting for version 8.
                    final int version = response.getVersions().deviceDataVersion + 1;

                    final AwaitUpdateEvent await = new AwaitUpdateEvent(device.id, version);

                    final Entity entity = client.await(await, timeout).entity;
                    // Only a Device entity that reports itself paired counts as success; any other
                    // entity yields code -1.
                    if (entity instanceof Device && ((Device) entity).isPaired()) {

                        this.device.consume(entity);
                        // The home takes the versions from the acknowledgement, not from the
                        // awaited event, and is written after the device.
                        home.versions = response.getVersions();

                        Database database = ApplicationContext.getInstance().database;
                        database.deviceDao.update(home.id, device);
                        database.homeDao.update(home);

                        callback.onConnectSuccess();

                    } else {

                        callback.onConnectFailed(-1);
                    }

                } catch (SocketTimeoutException e) {

                    if (abortOnTimeout) {

                        // Failure is reported before the abort is sent, and a failing abort is
                        // only printed, so the callback still gets a single outcome.
                        callback.onConnectFailed(-1);
                        abortConnect(home, client, messageFactory);

                    } else {
                        // A rethrown timeout lands in the generic catch below and ends as code -1.
                        throw e;
                    }

                } catch (GeneralTaskException e) {

                    if (abortOnTimeout && (e.errorCode == 240 || e.errorCode == -3)) {

                        callback.onConnectFailed(-1);
                        abortConnect(home, client, messageFactory);

                    } else {
                        throw e;
                    }
                }
            } catch (InterruptedException | InterruptedIOException e) {

                // An interrupted wait ends the attempt with -1 and no stack trace.
                callback.onConnectFailed(-1);
                return;

            } catch (Exception e) {

                e.printStackTrace();
                callback.onConnectFailed(-1);
                return;
            }

        } catch (Exception e) {

            // Catches failures from before the inner try, such as reading the application context,
            // so these also end with onConnectFailed(-1).
            e.printStackTrace();
            callback.onConnectFailed(-1);
        }
    }

    /**
     * Sends the same connect request with 2 in place of 1 as its second argument, always in the
     * method-based form, and ignores the reply.
     */
    private void abortConnect(Home home, GatewayClient client, MessageFactory messageFactory) {
        try {

            final Message message = messageFactory.connect(device, 2, method.method);
            message.setVersion(home.versions);

            client.send(message);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the installing screen; ConnectTask only invokes it through the
     * executor-posting wrapper built in the constructor.
     */
    interface Callback {

        void onConnectStarted();

        void onConnectSuccess();

        void onConnectFailed(int errorCode);
    }
}
