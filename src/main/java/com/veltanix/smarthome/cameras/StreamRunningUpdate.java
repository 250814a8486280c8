/*
 * Runnable that sets the client's status text to the stream-running message; post it to the UI
 * thread.
 */
package com.veltanix.smarthome.cameras;

import com.calex.smarthome.R;

final class StreamRunningUpdate implements Runnable {
    final IOTC_Client client;

    StreamRunningUpdate(IOTC_Client client) {
        this.client = client;
    }

    @Override
    public final void run() {
        client.textView.setText(R.string.stream_is_running);
    }
}
