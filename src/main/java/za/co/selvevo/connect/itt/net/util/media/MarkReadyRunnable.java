/*
 * Write-error callback from MediaManager.startDownload: adds the key to readyKeys, so isReady
 * reports true, then posts a media-updated event for the key.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.content.Context;

final class MarkReadyRunnable implements Runnable {

    private final MediaManager manager;
    final private String key;
    final private Context context;

    MarkReadyRunnable(MediaManager manager, String key, Context context) {
        this.manager = manager;
        this.key = key;
        this.context = context;
    }

    @Override public final void run() {
        manager.readyKeys.add(key);
        MediaManager.notifyMediaUpdated(context, key);
    }
}
