/*
 * Scan-completion listener that MediaManager.scanMediaNow passes to the media scanner; its
 * callback takes no action when a scan completes.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    final private MediaManager manager;

    ScanCompletedListener(MediaManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
    }
}
