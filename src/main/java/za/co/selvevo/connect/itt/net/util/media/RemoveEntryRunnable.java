/*
 * Completion callback for uploads started by MediaManager.startStreamTask: removes the request
 * from entries, the task from activeTasks and the key from readyKeys, then posts a media-updated
 * event.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.content.Context;

final class RemoveEntryRunnable implements Runnable {
    final private MediaRequest entry;
    final private String key;
    final private Context context;
    final private MediaManager manager;

    RemoveEntryRunnable(MediaManager manager, MediaRequest entry, String key, Context context) {
        this.manager = manager;
        this.entry = entry;
        this.key = key;
        this.context = context;
    }

    @Override
    public final void run() {
        manager.entries.remove(entry);
        manager.activeTasks.remove(key);
        manager.readyKeys.remove(key);
        MediaManager.notifyMediaUpdated(context, key);
    }
}
