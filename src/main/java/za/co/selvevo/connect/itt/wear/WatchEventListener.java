/*
 * Event-bus listener that completes deferred watch image requests. When an IMAGES_UPDATED event
 * names a key in the session's pending list, the bitmap is fetched from the app's image service,
 * prepared, and passed to WatchSession.queueImage. queueImage then queues the image for the watch
 * and removes the key from the pending list. Events of other types, events with no type, and keys
 * that are not pending are ignored.
 */
package za.co.selvevo.connect.itt.wear;

import android.content.Context;
import android.graphics.Bitmap;

import fnb.graphics.BitmapHelper;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;

final class WatchEventListener implements EventListener {

    /**
     * the owning session
     */
    final WatchSession owner;

    /**
     * create a new watch eventlistener
     *
     * @param watchSession the owning watch session
     */
    WatchEventListener(final WatchSession watchSession) {
        this.owner = watchSession;
    }

    @Override
    public synchronized void onEvent(final Context context, final EventBase event) {
        final EventType type = EventType.fromEvent(event);

        if (type != null) {
            switch (type) {
                case IMAGES_UPDATED:
                    final String key = event.getString("key");

                    if (this.owner.pendingImages.contains(key)) {
                        // The session's context is cast to FNBApp, so the session must hold the
                        // application object.
                        final FNBApp app = (FNBApp) this.owner.context;

                        final Bitmap bitmap = app.serviceManager.getBitmap(key);

                        // A null bitmap leaves the key pending, so a later IMAGES_UPDATED for the
                        // same key can still complete it.
                        if (bitmap != null) {
                            BitmapHelper.prepare(bitmap);

                            // add the request to the queue
                            this.owner.queueImage(key, bitmap);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
