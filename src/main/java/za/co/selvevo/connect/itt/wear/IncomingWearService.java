/*
 * Wearable listener service that receives messages from the paired watch and hands each one to the
 * application's shared WatchSession handler, which does all node filtering, parsing and routing.
 * Data-item changes and peer connections lead to no action here.
 */
package za.co.selvevo.connect.itt.wear;

import android.app.Service;
import android.content.Intent;

import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

import za.co.selvevo.connect.session.FNBApp;

public final class IncomingWearService extends WearableListenerService {

    private static final String TAG = IncomingWearService.class.getSimpleName();

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final void onDataChanged(final DataEventBuffer dataEvents) {
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onMessageReceived(final MessageEvent messageEvent) {
        // The cast requires the application object to be FNBApp; wearSync is the single
        // WatchSession, so every incoming message goes through one handler.
        final FNBApp app = (FNBApp) this.getApplication();
        app.wearSync.wearHandler.handleMessage(messageEvent);
    }

    @Override
    public final void onPeerConnected(final Node peer) {
        super.onPeerConnected(peer);

        final String id = peer.getId();
        final String name = peer.getDisplayName();
    }

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, so the listener
        // stays available.
        return Service.START_STICKY;
    }
}
