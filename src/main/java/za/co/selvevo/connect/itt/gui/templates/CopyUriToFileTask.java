package za.co.selvevo.connect.itt.gui.templates;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

/**
 * Copies the video the camera returned as a Uri into the upload file in the background, then
 * uploads it as video.
 */
final class CopyUriToFileTask extends AsyncTask<Void, Void, Boolean> {
    final TemplateCameraViewActivity activity;
    final Uri uri;
    final File file;

    CopyUriToFileTask(TemplateCameraViewActivity activity, Uri uri, File file) {
        this.activity = activity;
        this.uri = uri;
        this.file = file;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return activity.copyUriToFile(file, uri);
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
