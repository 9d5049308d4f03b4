/*
 * Success callback for MediaManager.startDownload: removes the key from both retryKeys and
 * readyKeys, then posts a media-updated event, so a good download leaves the key in neither state.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.content.Context;

final class ClearStateRunnable implements Runnable {
    final private String key;
    final private Context context;
    final private MediaManager manager;

    ClearStateRunnable(MediaManager manager, String key, Context context) {
        this.manager = manager;
        this.key = key;
        this.context = context;
    }

    @Override public final void run() {
        manager.retryKeys.remove(key);
        manager.readyKeys.remove(key);
        MediaManager.notifyMediaUpdated(context, key);
    }
}
