/*
 * Reads from the path and writes to the file on a worker thread. Back on the UI thread it either
 * uploads the copy as an .mp4 video or, after any IOException, cancels the submission through the
 * gallery activity.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies the picked video at the given path into the upload file unchanged in the background, then
 * uploads it as video.
 */
final class CopyPathToFileTask extends AsyncTask<Void, Void, Boolean> {
    final TemplateGalleryViewActivity activity;
    final String path;
    final File file;

    CopyPathToFileTask(TemplateGalleryViewActivity activity, String path, File file) {
        this.activity = activity;
        this.path = path;
        this.file = file;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Try-with-resources closes both streams on success and on failure. Opening the output
        // stream creates the file or overwrites what it held.
        try (FileInputStream in = new FileInputStream(path); FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop. Each chunk of up to 1024
            // bytes is written exactly as it was read.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            Log.e("CopyPathToFileTask", "Could not copy video to upload file", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean copied) {
        if (copied) {
            activity.uploadMedia(file, "video", ".mp4");
        } else {
            activity.submitCancel();
        }
    }
}
