/*
 * Finish callback for downloads from MediaManager.startDownload: removes the request from entries
 * and the task from activeTasks, so hasEntryFor allows a new download; it posts no event itself.
 */
package za.co.selvevo.connect.itt.net.util.media;

final class RemoveEntryTaskRunnable implements Runnable {

    final private MediaRequest entry;
    final private String key;
    final private MediaManager manager;

    RemoveEntryTaskRunnable(MediaManager manager, MediaRequest entry, String key) {
        this.manager = manager;
        this.entry = entry;
        this.key = key;
    }

    @Override public final void run() {
        manager.entries.remove(entry);
        manager.activeTasks.remove(key);
    }
}
