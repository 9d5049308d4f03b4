/*
 * Helpers for the crop screen: running a job on a new thread behind a modal progress dialog, and
 * closing streams while ignoring any error.
 */
package za.co.selvevo.connect.itt.gui.util.cropimage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import java.io.Closeable;

final class CropUtils {

    /** Runs job on a background thread while a progress dialog with message shows; handler dismisses it. */
    static void runWithProgress(Activity activity, String message, final Runnable job, final Handler handler) {
        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it while the
        // job runs.
        final ProgressDialog dialog = ProgressDialog.show(activity, null, message, true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } finally {
                    // Inside finally, the dialog is dismissed even when the job throws; posting to
                    // the handler moves the dismiss onto the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the dialog has no window, dismiss is skipped.
                            if (dialog.getWindow() != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    static void closeSilently(Closeable c) {
        // A null closeable is accepted and does nothing.
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            // ignored
        }
    }
}
