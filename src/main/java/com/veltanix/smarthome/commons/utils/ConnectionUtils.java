/*
 * Checks reachability in three ways: the device's network state, a plain GET to a URL or to the
 * current server, and a gateway-status request whose JSON reply says whether the gateway is
 * online. The two Runnable tasks report through Callback, and isOffline carries an HTTP status
 * code, or -1 for failures and negative answers. Their run methods block on network requests, so
 * they suit a background thread such as the shared executor.
 */
package com.veltanix.smarthome.commons.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.HttpRequest;
import com.veltanix.smarthome.commons.net.HttpResponse;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ConnectionUtils {

    private static ConnectionUtils INSTANCE = new ConnectionUtils();
    /**
     * One worker thread named connection, so tasks submitted here run one at a time in submission
     * order.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "connection");
        }
    });

    private ConnectionUtils() {

    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Reports only the Wi-Fi interface, whichever network is currently active.
        return wifi.isConnected();
    }

    /**
     * Do not use this method for determining whether a Gateway can be contacted.
     * This method merely checks the device's active network; to contact a Gateway use
     * {@link #isCurrentServerOnline()} or {@link #isOnline(String)} with the appropriate <code>url</code>.
     *
     * @return true if an active network is connected or connecting.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationContext.getInstance()
                                                                         .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Sends a GET request to the {@link HttpFactory#getCurrentServer() current server}.
     *
     * @return true if the server returns an OK response
     *
     * @throws Exception
     */
    public static boolean isCurrentServerOnline() throws Exception {
        return isOnline(HttpFactory.getCurrentServer().address.toString());
    }

    /**
     * Sends a GET request to the given <b>url</b>.
     *
     * @param url the address to request
     *
     * @return true if an OK response is returned
     *
     * @throws Exception
     */
    public static boolean isOnline(String url) throws Exception {
        // A response whose isOk is false counts as offline. Network failures reach the caller as
        // exceptions.
        HttpResponse response = HttpRequest.get(url).execute();
        return response.isOk();
    }

    public static ConnectionUtils getInstance() {
        return INSTANCE;
    }

    public interface Callback {
        void isOnline();
        void isOffline(int code);
    }

    public static final class GatewayTask implements Runnable {

        private Callback callback;

        private String email, macAddress, password;
        private Gateway gateway;

        public GatewayTask(Account account, Gateway gateway, Callback listener) {
            // The credentials and MAC address are copied at construction, so reassigning the
            // account's or gateway's fields later does not affect a queued task.
            this.email = account.email;
            this.macAddress = gateway.getMacAddressString();
            this.password = account.password;
            this.gateway = gateway;
            this.callback = listener;
        }

        @Override
        public final void run() {
            try {
                HttpResponse response = HttpFactory.isIcsOnline(this.email, this.macAddress, this.password).execute();
                if (response.isOk()) {
                    // A body that is not a JSON array ends in isOffline(-1) through the catch
                    // block.
                    List<Object> payload = new Gson().fromJson(response.body, new TypeToken<List<Object>>() {}.getType());

                    // Online needs more than two elements and the string true at index 1, case
                    // ignored. ["a", "true", "b"] is online; ["a", "true"] and ["a", true, "b"],
                    // whose true is a JSON boolean, are offline.
                    boolean online = payload.size() > 2 && payload.get(1) instanceof String && Boolean.parseBoolean((String)payload.get(1));

                    if (online) {
                        callback.isOnline();
                    } else {
                        callback.isOffline(-1);
                    }

                } else {
                    // A non-OK reply passes its HTTP status code, while exceptions below pass -1.
                    onError(response.responseCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                onError(-1);
            }
        }

        private void onError(int code) {
            callback.isOffline(code);
        }
    }

    public static final class PingTask implements Runnable {

        private Callback callback;
        private String url;

        public PingTask(URI url, final Callback listener) {
            this.url = url.toString();
            this.callback = listener;
        }

        public PingTask(URI url, final Executor executor, final Callback listener) {
            this.url = url.toString();
            // The listener is held only weakly, so a queued or running ping does not keep it
            // alive. Each result is posted to the given executor instead of being called on the
            // ping thread.
            final WeakReference<Callback> callbackReference = new WeakReference<>(listener);
            this.callback = new Callback() {
                @Override
                public void isOnline() {
                    if (callbackReference.get() != null) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Read again on the executor thread because the listener may be
                                // collected between posting and running; a collected listener gets
                                // nothing.
                                Callback callback = callbackReference.get();
                                if (callback != null) {
                                    callback.isOnline();
                                }
                            }
                        });
                    }
                }

                @Override
                public void isOffline(final int code) {
                    if (callbackReference.get() != null) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                Callback callback = callbackReference.get();
                                if (callback != null) {
                                    callback.isOffline(code);
                                }
                            }
                        });
                    }
                }
            };
        }

        @Override
        public final void run() {
            try {
                // The response is not inspected: any reply, even an error status, counts as
                // online, and only an exception reports isOffline(-1).
                HttpRequest.get(this.url).execute();
                callback.isOnline();
            } catch (Exception e) {
                e.printStackTrace();
                callback.isOffline(-1);
            }
        }
    }
}
