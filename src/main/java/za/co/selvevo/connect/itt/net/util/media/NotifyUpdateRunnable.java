/*
 * Prefetch success callback from MediaManager.startPrefetch; it changes no manager state and only
 * posts a media-updated event for the key.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.content.Context;

final class NotifyUpdateRunnable implements Runnable {
    final private Context context;
    final private String key;
    final private MediaManager manager;

    NotifyUpdateRunnable(MediaManager manager, Context context, String key) {
        this.manager = manager;
        this.context = context;
        this.key = key;
    }

    @Override
    public final void run() {
        MediaManager.notifyMediaUpdated(context, key);
    }
}
