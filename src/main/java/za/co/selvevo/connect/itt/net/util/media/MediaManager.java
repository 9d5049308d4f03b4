/*
 * Starts media downloads, thumbnail prefetches and upload streams as AsyncTasks, and keeps per-key
 * state that callers query through isReady, isRetrying, isFailed, isActive and isPrefetching. Each
 * start method builds small Runnable callbacks. When a task finishes, these change the
 * package-visible key lists and post MEDIA_UPDATED events through notifyMediaUpdated. entries and
 * activeTasks describe running transfers and queuedKeys covers prefetches, while readyKeys,
 * retryKeys and failedKeys record outcomes.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.selvevo.connect.itt.entity.ConnectNumber;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventType;

@SuppressLint("NewApi")
public final class MediaManager {
    private static final String TAG = MediaManager.class.getSimpleName();

    /**
     * Credentials that MediaDownloadTask and MediaFetchTask read when they run; a null value makes
     * those tasks skip the network.
     */
    public ConnectNumber connectNumber;
    public MediaCache cache;
    /**
     * One MediaRequest per running download or upload; hasEntryFor and findEntry scan it by key
     * with String.equals.
     */
    public List<MediaRequest> entries;
    /**
     * Running tasks keyed by media key or upload session id; prefetch tasks are not stored here.
     */
    public Map<String, AsyncTask> activeTasks;
    public Context context;

    /**
     * Package-visible so the callback Runnables in this package can add and remove keys.
     */
    List<String> retryKeys, readyKeys, failedKeys, queuedKeys;

    public MediaManager(Context context) {
        this.context = context;
        this.entries = new ArrayList<>();
        this.queuedKeys = new ArrayList<>();
        this.failedKeys = new ArrayList<>();
        this.activeTasks = new HashMap<>();
        this.retryKeys = new ArrayList<>();
        this.readyKeys = new ArrayList<>();
    }

    private MediaRequest createEntry(String fileName, boolean send) {
        MediaRequest entry = new MediaRequest(fileName, send);
        entries.add(entry);
        return entry;
    }

    /**
     * Creates the cache lazily with the first context it is given; later contexts are ignored
     * until clearAll resets the field.
     */
    public final MediaCache getCache(Context context) {
        if (cache == null) {
            cache = new MediaCache(context);
        }
        return cache;
    }

    /**
     * Forgets all tracked state without cancelling tasks; a task still running later runs its
     * callbacks against the emptied collections.
     */
    public final void clearAll() {
        failedKeys.clear();
        queuedKeys.clear();
        retryKeys.clear();
        readyKeys.clear();
        entries.clear();
        activeTasks.clear();
        cache = null;
    }

    public final boolean isFailed(MediaInfo info) {
        return failedKeys.contains(info.key);
    }

    public final boolean isReady(MediaInfo info) {
        return readyKeys.contains(info.key);
    }

    public final boolean isRetrying(MediaInfo info) {
        return retryKeys.contains(info.key);
    }

    public final boolean isActive(MediaInfo info) {
        return hasEntryFor(info.key);
    }

    public final MediaRequest getEntry(MediaInfo info) {
        return findEntry(info.key);
    }

    public final MediaRequest findEntry(String key) {
        for (MediaRequest downloadEntry : entries) {
            if (downloadEntry.key.equals(key)) {
                return downloadEntry;
            }
        }
        return null;
    }

    public final boolean hasEntryFor(String key) {
        for (MediaRequest downloadEntry: entries) {
            if (downloadEntry.key.equals(key)) return true;
        }
        return false;
    }

    final static public boolean isKnownMedia(String rawFileDescription) {
        MediaInfo info = MediaInfo.parse(rawFileDescription);
        return info != null;
    }

    final static public MediaInfo findMedia(String rawFileDescription) {
        return MediaInfo.parse(rawFileDescription);
    }

    final public void scanMediaNow() {
        // Scanning is skipped on one specific manufacturer and model pair and on API level 7.
        if ((Build.MANUFACTURER.equals("samsung") && Build.MODEL.equals("GT-S5300")) || Build.VERSION.SDK_INT == 7) {
            return;
        }
        // Below API 8, a media-mounted broadcast for the external storage root requests a rescan;
        // otherwise MediaScannerConnection scans that root path.
        if (Build.VERSION.SDK_INT < 8) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } else {
            MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().toString()}, null,
                    new ScanCompletedListener(this));
        }
    }

    final public void startStreamTask(Context context, File file, String agentId, String sessionId, String esbHost, int esbPort, String esbUsername, String esbPassword, String recipient, String sender, String reference, String msisdn, String mediaType, String fileName) {
        // Uploads are keyed by session id and marked for sending; unlike startDownload, there is
        // no check for an existing entry with that key.
        MediaRequest entry = createEntry(sessionId, true);
        RemoveEntryRunnable onCompleteCallback = new RemoveEntryRunnable(this, entry, sessionId, context);
        MediaUploadTask task = new MediaUploadTask(context, file, agentId, sessionId, esbHost,
                esbPort, esbUsername, esbPassword, recipient, sender, reference, msisdn, mediaType, entry, onCompleteCallback, fileName);
        activeTasks.put(sessionId, task);
        task.execute(new Boolean[0]);
        notifyMediaUpdated(context, sessionId);
    }

    /** A prefetch of this media is still running. */
    final public boolean isPrefetching(MediaInfo info) {
        return queuedKeys.contains(info.key);
    }

    final public void startPrefetch(Context context, MediaInfo info) {
        String key = info.key;
        // A key is prefetched at most once at a time: it stays in queuedKeys until
        // RemovePendingRunnable runs after the fetch ends.
        if (!queuedKeys.contains(key)) {
            queuedKeys.add(key);
            RemovePendingRunnable removeRunnable = new RemovePendingRunnable(this, key, context);
            NotifyUpdateRunnable notifyRunnable = new NotifyUpdateRunnable(this, context, key);
            AddFailedRunnable failedRunnable = new AddFailedRunnable(this, key, context);
            // The key serves as the file name, while info.name and info.length fill the task's url
            // and port parameters.
            MediaFetchTask task = new MediaFetchTask(context, key, info.name, info.length, removeRunnable, notifyRunnable, failedRunnable);
            task.execute(new Boolean[0]);
        }
    }

    /**
     * getCache must have run first, because this reads the cache field directly; a missing or
     * zero-length file counts as not cached.
     */
    final public boolean isFileCached(String key) {
        File f = cache.getCacheFile(key);
        return f.exists() && f.length() > 0;
    }

    final public boolean downloadIfNeeded(Context context, MediaInfo info) {
        boolean started = false;
        String key = info.key;
        File file = cache.getCacheFile(key);
        String type = info.scheme;

        // A download starts only when nothing is running for the key, no non-empty file is cached
        // and the scheme is image or video; for example, a pdf scheme or an existing 10-byte file
        // returns false.
        if (!hasEntryFor(key) && !(file.exists() && file.length() > 0)) {
            if ("image".equals(type)) {
                started = startDownload(context, info);
            } else if ("video".equals(type)) {
                started = startDownload(context, info);
            }
        }

        return started;
    }

    public boolean startDownload(Context context, MediaInfo info) {
        String key = info.key;

        // At most one request per key: a second call while the first is still in entries returns
        // false.
        if (hasEntryFor(key)) {
            return false;
        }

        MediaRequest entry = createEntry(key, false);
        RemoveEntryTaskRunnable onFinishedCallback = new RemoveEntryTaskRunnable(this, entry, key);
        ClearStateRunnable onSuccessCallback = new ClearStateRunnable(this, key, context);
        MarkStateRunnable onFailureCallback = new MarkStateRunnable(this, key, context);
        MarkReadyRunnable onWriteErrorCallback = new MarkReadyRunnable(this, key, context);
        MediaDownloadTask task = new MediaDownloadTask(context, key, info.name, info.length, info.scheme, onFinishedCallback, onSuccessCallback, onFailureCallback, onWriteErrorCallback, entry);
        // Earlier ready and retry state is cleared before the new attempt, so the event posted
        // below shows the key only as active.
        readyKeys.remove(key);
        retryKeys.remove(key);
        task.execute(new Boolean[0]);
        notifyMediaUpdated(context, key);
        activeTasks.put(key, task);

        return true;
    }

    /**
     * Posts a MEDIA_UPDATED event that carries only the key under the name "key" on the shared
     * EventBus, so listeners must re-query the manager for the new state.
     */
    public static void notifyMediaUpdated(Context context, String key) {
        context.getApplicationContext();
        EventBus.getInstance().post(new Event(EventType.MEDIA_UPDATED).addString("key", key));
    }
}
