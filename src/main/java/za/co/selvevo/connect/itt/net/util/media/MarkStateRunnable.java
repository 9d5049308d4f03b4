/*
 * Download-failure callback from MediaManager.startDownload: adds the key to retryKeys, which
 * isRetrying reads, then posts a media-updated event; startDownload removes the key again before
 * the next attempt.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.content.Context;

final class MarkStateRunnable implements Runnable {

    private final MediaManager manager;
    final private String key;
    final private Context context;

    MarkStateRunnable(MediaManager manager, String key, Context context) {
        this.manager = manager;
        this.key = key;
        this.context = context;
    }

    @Override public final void run() {
        manager.retryKeys.add(key);
        MediaManager.notifyMediaUpdated(context, key);
    }
}
