/*
 * Prefetch finish callback: removes the key from queuedKeys, so isPrefetching turns false and
 * startPrefetch may queue the key again, then posts a media-updated event.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.content.Context;

final class RemovePendingRunnable implements Runnable {

    private final MediaManager manager;
    final private String key;
    final private Context context;

    RemovePendingRunnable(MediaManager manager, String key, Context context) {
        this.manager = manager;
        this.key = key;
        this.context = context;
    }

    @Override public final void run() {
        manager.queuedKeys.remove(key);
        MediaManager.notifyMediaUpdated(context, key);
    }
}
