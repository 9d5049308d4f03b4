/*
 * Fetches a media item's thumbnail in the background with MediaDownloader.download, writing into
 * the cache's thumbnail file for the key with the shared MediaManager's Connect credentials. fetch
 * returns true only when a non-empty file arrives, and then also caches it as an image thumbnail.
 * Missing credentials, an empty file or any exception give false. On the main thread,
 * onPostExecute runs the success or the failure callback and then always runs onFinished.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.entity.ConnectNumber;

public class MediaFetchTask extends AsyncTask<Boolean, Object, Boolean> {
    private static final String TAG = MediaFetchTask.class.getSimpleName();

    private final Context context;
    private final String fileName;
    private final String url;
    private final int port;
    private final Runnable onFinished;
    private final Runnable onSuccess;
    private final Runnable onFailure2;

    public MediaFetchTask(Context context, String fileName, String url, int port, Runnable onFinished, Runnable onSuccess, Runnable onFailure2) {
        this.url = url;
        this.fileName = fileName;
        this.port = port;
        this.context = context;
        this.onSuccess = onSuccess;
        this.onFailure2 = onFailure2;
        this.onFinished = onFinished;
    }

    private Boolean fetch() {
        System.gc();

        MediaManager mm = ((FNBApp)context.getApplicationContext()).mediaUploader;
        ConnectNumber connectNumber = mm.connectNumber;

        if (connectNumber != null) {
            String connectNumberStr = connectNumber.number;
            String password = connectNumber.password;

            if (!TextUtils.isEmpty(connectNumberStr) && !TextUtils.isEmpty(password)) {
                MediaCache cache = mm.getCache(context);
                // Unlike MediaDownloadTask, this writes to the thumbnail file rather than the full
                // cache file, and it reports no progress.
                File outfile = cache.getThumbnailFile(fileName);

                try {
                    MediaDownloader.download(url, port, connectNumberStr, password, fileName, outfile);

                    // An empty result without an exception returns false and leaves the empty file
                    // in place.
                    if (outfile.length() > 0L) {
                        cache.cacheImageThumbnail(context, outfile, fileName);
                        return true;
                    }
                } catch (Exception e) {
                    // remove any file of this name left in the cache directory
                    cache.initDirectories();
                    // available was refreshed on the line above. listFiles returns null
                    // when the directory cannot be listed.
                    if (cache.available) {
                        // Only regular files in the cache directory whose names equal the key are
                        // deleted; a null or empty listing skips the loop.
                        File[] files = cache.cacheDir.listFiles();
                        if (files != null && files.length > 0) {
                            for (File cachedFile : files) {
                                if (cachedFile != null && cachedFile.isFile() && cachedFile.getName().equals(fileName)) {
                                    cachedFile.delete();
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    protected Boolean doInBackground(Boolean... booleans) {
        return fetch();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            if (onSuccess != null) onSuccess.run();
        } else {
            if (onFailure2 != null) onFailure2.run();
        }
        // onFinished runs after the outcome callback, the reverse of MediaDownloadTask. With
        // startPrefetch's callbacks a failure posts two events: the first after adding to
        // failedKeys, the second after clearing queuedKeys.
        if (onFinished != null) onFinished.run();
    }
}
