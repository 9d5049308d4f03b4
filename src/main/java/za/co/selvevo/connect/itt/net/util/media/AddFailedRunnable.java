/*
 * Prefetch failure callback from MediaManager.startPrefetch: adds the key to failedKeys, which
 * isFailed reads, then posts a media-updated event so listeners re-query the state.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.content.Context;

final class AddFailedRunnable implements Runnable {
    final private Context context;
    final private String key;
    final private MediaManager manager;

    AddFailedRunnable(MediaManager manager, String key, Context context) {
        this.manager = manager;
        this.key = key;
        this.context = context;
    }

    @Override public final void run() {
        manager.failedKeys.add(key);
        MediaManager.notifyMediaUpdated(context, key);
    }
}
