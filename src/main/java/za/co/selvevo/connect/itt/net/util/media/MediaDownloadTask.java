/*
 * Downloads one media file in the background into the cache file for its key, using the Connect
 * number and password held by the application's MediaManager, and reports the outcome on the main
 * thread. performDownload turns the outcome into a DownloadResult. onPostExecute runs onFinished
 * first and then the single callback that matches that result. Progress goes from MediaDownloader
 * through DownloadProgressListener and publishDownloadProgress into onProgressUpdate, which passes
 * each percentage to the request's own listener.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.net.SocketException;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.entity.ConnectNumber;

public class MediaDownloadTask extends AsyncTask<Boolean, Integer, DownloadResult> {

    /**
     * Class constant
     */
    private static final String TAG = MediaDownloadTask.class.getSimpleName();

    /**
     * Variables - final
     */
    private final Context context;
    private final String fileName;
    private final String url;
    private final int port;
    private final String mediaType;
    /**
     * Any callback may be null and is then skipped; MediaManager.startDownload passes entry
     * removal, state clearing, retry marking and ready marking, in that order.
     */
    private final Runnable onFinished, onSuccess, onFailure, onWriteError;
    private final MediaRequest mediaEntry;

    public MediaDownloadTask(Context context, String fileName, String url, int port, String mediaType,
                             Runnable onFinished, Runnable onSuccess, Runnable onFailure, Runnable onWriteError,
                             MediaRequest mediaEntry) {
        this.url = url;
        this.fileName = fileName;
        this.port = port;
        this.context = context;
        this.mediaType = mediaType;
        this.onFailure = onFailure;
        this.onWriteError = onWriteError;
        this.onFinished = onFinished;
        this.onSuccess = onSuccess;
        this.mediaEntry = mediaEntry;
    }

    private DownloadResult performDownload() {
        System.gc();

        MediaManager mm = ((FNBApp)context.getApplicationContext()).mediaUploader;
        ConnectNumber connectNumber = mm.connectNumber;

        if (connectNumber != null) {
            String connectNumberStr = connectNumber.number;
            String password = connectNumber.password;

            // A null Connect number, or an empty number or password, skips the network and gives
            // NO_CONNECT_DETAILS, which triggers no result callback.
            if (!TextUtils.isEmpty(connectNumberStr) && !TextUtils.isEmpty(password)) {
                MediaCache cache = mm.getCache(context);
                File outfile = cache.getCacheFile(fileName);

                try {
                    ProgressListener progressListener = new DownloadProgressListener(MediaDownloadTask.this);
                    MediaDownloader.downloadWithProgress(url, port, connectNumberStr, password, fileName, outfile, progressListener);

                    // A download that ends without error but leaves an empty file counts as a
                    // write error, and the empty file is deleted.
                    if (outfile.length() > 0) {
                        // An image thumbnail is rebuilt after every successful download, while a
                        // video thumbnail is made only when none is cached yet.
                        if ("image".equals(mediaType)) {
                            cache.cacheImageThumbnail(context, outfile, fileName);
                        } else if ("video".equals(mediaType) && cache.loadThumbnail(fileName) == null) {
                            cache.cacheVideoThumbnail(context, outfile, fileName);
                        }

                        return DownloadResult.SUCCESS;
                    } else {
                        cache.deleteFromCache(fileName);
                        return DownloadResult.WRITE_ERROR;
                    }
                } catch (RemoteFileGoneException | SocketException e) {
                    cache.deleteFromCache(fileName);
                    return DownloadResult.DOWNLOAD_ERROR;
                } catch (Exception e) {
                    cache.deleteFromCache(fileName);
                    return DownloadResult.WRITE_ERROR;
                }
            }
        }

        return DownloadResult.NO_CONNECT_DETAILS;
    }

    // Lets the progress listener publish progress through this task
    void publishDownloadProgress(int percentageDone) {
        // publishProgress is protected in AsyncTask, so a listener in this package cannot call it
        // directly; the values reach onProgressUpdate on the main thread.
        publishProgress(percentageDone);
    }

    @Override
    protected DownloadResult doInBackground(Boolean... downloads) {
        return performDownload();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only one percentage per update is expected; updates with any other number of values are
        // dropped.
        if (values.length != 1) {
            return;
        }

        if (mediaEntry == null) {
            return;
        }
        if (mediaEntry.progressListener != null) {
            mediaEntry.progressListener.onProgress(values[0]);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        ((FNBApp) context.getApplicationContext()).mediaUploader.getCache(context).deleteFromCache(fileName);
        MediaManager.notifyMediaUpdated(context, fileName);
    }

    @Override
    protected void onPostExecute(DownloadResult result) {
        super.onPostExecute(result);

        // Because onFinished runs before the result callback, with startDownload's callbacks the
        // request has already left entries and activeTasks when success or failure state is
        // recorded.
        if (onFinished != null) {
            onFinished.run();
        }

        switch (result) {
            case SUCCESS:
                if (onSuccess != null) {
                    onSuccess.run();
                }
                break;

            case DOWNLOAD_ERROR:
                if (onFailure != null) {
                    onFailure.run();
                }
                break;

            case WRITE_ERROR:
                if (onWriteError != null) {
                    onWriteError.run();
                }
                break;

            // NO_CONNECT_DETAILS lands here, so only onFinished runs for it.
            default:
                // ignore
        }
    }
}
