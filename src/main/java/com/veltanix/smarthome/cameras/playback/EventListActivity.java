/*
 * Shows the current camera's recorded events and opens playback for the one tapped. onCreate binds
 * the adapter to eventList and starts RequestEvents. That task registers this screen and the
 * search flags on the shared IOTC_Client, sends the requests and blocks on a latch while
 * MessageHandler's thread fills the list. onDestroy clears that registration and those flags
 * again, so the client no longer points at a finished screen.
 */
package com.veltanix.smarthome.cameras.playback;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.cameras.EventInfo;
import com.veltanix.smarthome.cameras.IOTC_Client;
import com.veltanix.smarthome.cameras.settings.MessageTypes;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.adapters.CameraEventAdapter;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.views.CameraEventView;
import com.veltanix.smarthome.views.CustomActionBar;
import com.tutk.IOTC.AVAPIs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Lists the recordings on the camera's micro-SD card, newest first. When recordings can be
 * downloaded ("download" extra) the camera is first asked for its recorded files (61726), then for
 * its events (792); MessageHandler matches the events to the files already received, fills
 * eventList and the adapter and counts eventsReceived down. A tap plays the event back.
 */
public class EventListActivity extends TraceableActivity
        implements CameraEventView.ViewListener, CustomActionBar.ActionBarListener {

    /**
     * Shared with MessageHandler, which adds to it, and handed to the adapter as the same object,
     * so it has to be changed in place and not replaced.
     */
    public List<EventInfo> eventList = new ArrayList<>();
    public CameraEventAdapter eventAdapter;
    /**
     * A new one-count latch is made on each RequestEvents run; a single countDown from
     * MessageHandler releases the waiting task.
     */
    public CountDownLatch eventsReceived;

    private IOTC_Client client;
    private int cameraNumber;
    private boolean download;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_list_view);
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getString(R.string.view_recordings));
        actionBar.hideActionButton();
        actionBar.setViewListener(this);

        // -1 when the extra is missing; it is only passed on to PlaybackActivity.
        cameraNumber = getIntent().getIntExtra("camPos", -1);
        // Without this flag the file list (61726) is not requested.
        download = getIntent().getBooleanExtra("download", false);

        eventAdapter = new CameraEventAdapter(this, eventList);
        eventAdapter.viewListener = this;
        ((ListView) findViewById(R.id.event_list)).setAdapter(eventAdapter);

        // Finishing here, before RequestEvents runs, leaves client null, which is why onDestroy
        // checks it.
        client = Account.getCurrentCamera();
        if (client == null) {
            finish();
            return;
        }
        new RequestEvents().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes everything doInBackground set on the shared client.
        if (client != null) {
            client.mIsSearchingEvent = false;
            client.setEvenListActivity(null);
            if (client.messageHandler != null) {
                client.messageHandler.inEventList = false;
            }
        }
    }

    @Override
    public void onEventPressed(EventInfo eventInfo) {
        Intent intent = new Intent(getApplicationContext(), PlaybackActivity.class);
        intent.putExtra("camPos", cameraNumber);
        intent.putExtra("event_time2", eventInfo.EventTime.mBuf);
        intent.putExtra("file_name", eventInfo.getFileName());
        // 0 when no recorded file was matched to the event, as when the file list was not
        // requested.
        intent.putExtra("file_size", eventInfo.fileInfo == null ? 0 : eventInfo.fileInfo.fileSize);
        startActivity(intent);
    }

    /**
     * Asks the camera for everything it recorded up to now and waits at most 10 seconds for the
     * list.
     */
    private final class RequestEvents extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = Dialogs.createProgressDialog(EventListActivity.this);
            dialog.setTitle(R.string.view_recordings);
            dialog.setMessage(getString(R.string.please_wait));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Created before the activity is registered on the client, so an answer handled right
            // after registration already finds this latch.
            eventsReceived = new CountDownLatch(1);
            client.setEvenListActivity(EventListActivity.this);
            if (client.messageHandler != null) {
                client.messageHandler.inEventList = true;
            }
            client.mIsSearchingEvent = true;

            // The same request bytes are sent for both message types.
            byte[] request = MessageTypes.SMsgAVIoctrlListEventReq.parseContent(client.m_CID, 0, System.currentTimeMillis());
            // The file list goes first because MessageHandler matches each event against files
            // received before it.
            if (download) {
                Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 61726)",
                        Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 61726, request, request.length);
            }
            Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 792)",
                    Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 792, request, request.length);

            try {
                // True once counted down, false after 10 seconds without it; the list keeps
                // whatever arrived by then.
                return eventsReceived.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean received) {
            super.onPostExecute(received);
            // A finishing activity skips both the dismiss and the toast.
            if (!isFinishing()) {
                dialog.dismiss();
                if (!received) {
                    Toast.makeText(EventListActivity.this, R.string.timeout_occurred, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The action bar's other buttons have no role on this screen.
     */
    @Override
    public void onEditPressed() {
    }

    @Override
    public void onAddPressed() {
    }

    @Override
    public void onWarningPressed() {
    }

    @Override
    public void onDonePressed() {
    }
}
