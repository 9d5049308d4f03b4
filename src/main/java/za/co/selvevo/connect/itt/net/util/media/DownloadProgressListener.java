/*
 * Passes download progress from MediaDownloader into MediaDownloadTask, which republishes each
 * percentage through the task's progress channel.
 */
package za.co.selvevo.connect.itt.net.util.media;

final class DownloadProgressListener implements ProgressListener {
    final private MediaDownloadTask task;

    DownloadProgressListener(MediaDownloadTask task) {
        this.task = task;
    }

    @Override
    public final void onProgress(int percentageDone) {
        task.publishDownloadProgress(percentageDone);
    }
}
