/*
 * Handles events for GeofenceManager. Any event that maps to a known EventType starts the manager,
 * whose setup runs only once. A CM_RECEIVED event retries the connection while a geofence sync is
 * still pending and no client is connected.
 */
package za.co.selvevo.connect.itt.loc;

import android.content.Context;

import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;

/**
 * Geofence event listener.
 */
final class GeofenceEventListener implements EventListener {

    /**
     * Manager reference.
     */
    final GeofenceManager manager;

    /**
     * Instantiate geofence event listener.
     *
     * @param manager
     *            fence manager
     */
    GeofenceEventListener(final GeofenceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(final Context context, final EventBase evt) {

        final EventType type = EventType.fromEvent(evt);
        if (type != null) {

            // Start receive
            this.manager.start();

            switch (type) {

            // Reconnect to GC if required
            case CM_RECEIVED:
                if (this.manager.pendingSync && !this.manager.isApiConnected()) {
                    // A null client counts as not connecting, so a first client gets built. A
                    // client that is still connecting is left alone, because connect would
                    // disconnect it and build a replacement.
                    if ((null == this.manager.apiClient) ? true : !this.manager.apiClient.isConnecting()) {
                        this.manager.connect();
                    }
                }
                break;
            default:
                break;
            }
        }
    }
}
