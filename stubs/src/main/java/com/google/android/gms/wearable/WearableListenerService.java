package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' com.google.android.gms.wearable.WearableListenerService: the
 * service the Play services app calls with what a paired watch sends. Here the caller (a test or a
 * run) starts it and calls onMessageReceived itself.
 */
public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onPeerConnected(Node peer) {
    }
}
