// Stand-in for Google Cloud Messaging's GcmListenerService: an android Service that hands each push
// message to onMessageReceived, which subclasses override; only the members this app uses.
// A message arrives as GCM delivers it: a start of the service with an Intent of action
// "com.google.android.c2dm.intent.RECEIVE" whose extras are the message data plus "from", the sender.
// The message is handled on the thread that starts the service, and the service stops itself after each.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_FROM = "from";

    /**
     * @param from the sender of the message
     * @param data the message's key/value pairs
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString(EXTRA_FROM);
            data.remove(EXTRA_FROM);
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Messages come in through starts only; nothing binds to it. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
