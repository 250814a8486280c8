/*
 * Lets the user pick a network the camera reported and send it a password. All camera traffic runs
 * on one single-thread executor, so the list request (832) and a later setting request (834) go
 * out in order, and the wait for the answer stays off the UI thread. MessageHandler reaches this
 * screen through its wifiActivity field and writes the list fields and wifiSet from its own
 * thread. onDestroy cuts that link and interrupts the executor.
 */
package com.veltanix.smarthome.cameras.setup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.cameras.IOTC_Client;
import com.veltanix.smarthome.cameras.settings.MessageTypes;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.veltanix.smarthome.views.CustomActionBar;
import com.tutk.IOTC.AVAPIs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Puts the camera on a Wi-Fi network, during the installation and from the camera settings. The
 * camera lists the networks it sees (832); MessageHandler fills wifiNetworks, arySSID and the
 * spinner from the answer (833). Done sends the chosen network with the entered password (834);
 * the answer (835) sets wifiSet, and the screen closes with RESULT_OK and "startupFinished".
 */
public class CameraWifiActivity extends TraceableActivity implements CustomActionBar.ActionBarListener {

    /**
     * Set by MessageHandler's thread when the camera answers the Wi-Fi request.
     */
    public volatile boolean wifiSet = false;
    /**
     * Null until the camera's list arrives, which is why onDonePressed checks it before indexing
     * with the spinner position.
     */
    public MessageTypes.SWifiAp[] wifiNetworks;
    public String[] arySSID;
    public Spinner spinWiFiSSID;
    public EditText edtWiFiPassword;

    private IOTC_Client client;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_wifi_view);
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getString(R.string.wifi_settings));
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);
        spinWiFiSSID = (Spinner) findViewById(R.id.wifi_ssid);
        edtWiFiPassword = (EditText) findViewById(R.id.wifi_password);

        client = Account.getCurrentCamera();
        // Without a message handler no answer could reach this screen, so it closes at once.
        if (client == null || client.messageHandler == null) {
            finish();
            return;
        }
        client.messageHandler.wifiActivity = this;

        executor.submit(new Runnable() {
            @Override
            public void run() {
                byte[] request = MessageTypes.SMsgAVIoctrlListWifiApReq.parseContent();
                Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 832)",
                        Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 832, request, request.length);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a running wait: its sleep throws, and the task returns without touching the
        // finished screen.
        executor.shutdownNow();
        // Cleared only if it still points here, so a newer Wi-Fi screen that registered meanwhile
        // keeps its link.
        if (client != null && client.messageHandler != null && client.messageHandler.wifiActivity == this) {
            client.messageHandler.wifiActivity = null;
        }
    }

    /**
     * The camera's micro-SD configuration, when it is answered while this screen is open. This
     * screen does not ask for it, so it is only logged.
     */
    public void receivedGetSDConfig(MessageTypes.SMsgAVIoctrlSetSDCFG sdSettings) {
        Log.d("Received the SD configuration during Wi-Fi setup, overwrite: " + sdSettings.overwrite_enable);
    }

    @Override
    public void onDonePressed() {
        // -1 when the spinner has no selection, which the check below rejects.
        int position = spinWiFiSSID.getSelectedItemPosition();
        if (wifiNetworks == null || position < 0 || position >= wifiNetworks.length) {
            Toast.makeText(this, R.string.no_wifi_connection, Toast.LENGTH_LONG).show();
            return;
        }
        // The length checks below count UTF-8 bytes, not characters: 16 two-byte characters make
        // 32 bytes and pass, while 17 fail.
        final byte[] password = edtWiFiPassword.getText().toString().getBytes(StandardCharsets.UTF_8);
        if (password.length == 0) {
            Toast.makeText(this, R.string.missing_password, Toast.LENGTH_LONG).show();
            return;
        }
        // The camera takes at most 32 bytes of password.
        if (password.length > 32) {
            Toast.makeText(this, R.string.invalid_password, Toast.LENGTH_LONG).show();
            return;
        }
        final MessageTypes.SWifiAp network = wifiNetworks[position];
        final ProgressDialog dialog = Dialogs.createProgressDialog(this);
        dialog.setTitle(R.string.wifi_settings);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        executor.submit(new Runnable() {
            @Override
            public void run() {
                // SSID[32] @0 as the camera listed it, password[32] @32, mode @64, enctype @65.
                byte[] request = new byte[68];
                // Copies exactly 32 SSID bytes, so network.ssid must hold at least 32.
                System.arraycopy(network.ssid, 0, request, 0, 32);
                // A shorter password leaves the rest of its 32 bytes zero, and bytes 66 and 67
                // stay zero as well.
                System.arraycopy(password, 0, request, 32, password.length);
                request[64] = network.mode;
                request[65] = network.enctype;
                // Cleared before sending, so an answer to an earlier attempt does not count.
                wifiSet = false;
                Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 834)",
                        Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 834, request, request.length);

                // The answer is waited for at most 10 seconds.
                for (int i = 0; i < 100 && !wifiSet; i++) {
                    try {
                        // Polled every 100 ms, so success is seen at most 100 ms after
                        // MessageHandler sets the flag.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Interrupted by shutdownNow in onDestroy; returning here skips the UI
                        // update.
                        return;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // On a timeout the screen stays open with its entries, so Done can be
                        // pressed again.
                        if (wifiSet) {
                            Intent result = new Intent();
                            result.putExtra("startupFinished", true);
                            setResult(RESULT_OK, result);
                            finish();
                        } else {
                            Toast.makeText(CameraWifiActivity.this, R.string.timeout_occurred, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED, without "startupFinished".
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onEditPressed() {
    }

    @Override
    public void onAddPressed() {
    }

    @Override
    public void onWarningPressed() {
    }
}
