package za.co.selvevo.connect.itt.gui.widget.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.util.ViewUtils;

final class IconResolveTask extends AsyncTask<Void, Void, String> {
    /** The web view */
    final ConsolidatedWebView webView;

    /** The html callback handler */
    private HtmlCallback callback;
    /** The context */
    private Context context;
    /** The html */
    private String html;

    public IconResolveTask(final ConsolidatedWebView webView, final HtmlCallback callback, final Context context, final String html) {
        super();

        this.webView = webView;
        this.callback = callback;
        this.context = context;
        this.html = html;
    }

    /**
     * Save an bitmap
     *
     * @param bitmap
     *        The bitmap
     * @param name
     *        The name
     */
    private void saveBitmap(final Bitmap bitmap, final String name) {
        final File imagesDir = ConsolidatedWebView.getImagesDir(this.context);

        final File file = new File(imagesDir, name);
        FileOutputStream stream = null;
        try {
            // an existing icon file is left alone
            if (!(file.exists())) {
                stream = new FileOutputStream(file);
                // PNG is lossless, so the quality value has no effect; a false return goes to the
                // catch, which deletes the partial file.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                    throw new IOException("compress failed");
                }
            }

            // if stream is null then no icon file was written
            if (stream == null) {
                return;
            }
        }
        catch (final Throwable e) {
            // eat it if can
            if (stream != null) {
                // Only a file this call opened is deleted, so an existing icon is never removed
                // here.
                file.delete();
            }
        }
        finally {
            // Closed on every path, including after a failed compress.
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (final Throwable t) {
                    // noop
                }
            }
        }
    }

    @Override
    protected final String doInBackground(final Void... params) {
        // Scans left to right; at is where the next search begins.
        int at = 0;
        do {
            at = this.html.indexOf("iconid://", at);
            if (at >= 0) {
                // A reference must end in a double quote; an unterminated one stops the scan.
                final int end = this.html.indexOf("\"", at);
                if (end < 0) {
                    break;
                }
                final String tag = this.html.substring(at, end);
                final int slash = tag.indexOf("/");
                final String name = tag.substring(slash + 2);

                if (!(ViewUtils.isNotBlank(name) && ViewUtils.isNotBlank(tag))) {
                    break;
                }

                final File imagesDirectory = ConsolidatedWebView.getImagesDir(this.context);
                // A missing directory counts as a missing file, so the bitmap is fetched rather
                // than decoded.
                final boolean addImageFile = imagesDirectory != null
                        ? !(new File(imagesDirectory, name)).exists()
                        : true;
                if (addImageFile) {
                    String resolved = this.html;
                    // Fetched through the service manager and saved, so a later load of the same
                    // icon takes the else branch and decodes it from disk.
                    final Bitmap bitmap = ((FNBApp) this.context.getApplicationContext()).serviceManager.getBitmap(name);
                    if (bitmap != null) {
                        this.saveBitmap(bitmap, name);
                        final DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
                        // Sizes are divided by screen density and truncated: a 96-pixel bitmap at
                        // density 2.0 gives 48.
                        final int height = (int) (bitmap.getHeight() / displayMetrics.density);
                        // replace rewrites every copy of this reference, so repeats of one icon
                        // are resolved in a single pass.
                        resolved = resolved.replace(tag + "\"",
                                String.format("%s\" width=\"%s\" height=\"%s\"", name,
                                        Integer.valueOf((int) (bitmap.getWidth() / displayMetrics.density)),
                                        Integer.valueOf(height)));
                    }
                    this.html = resolved;
                }
                else {
                    BitmapFactory.Options options = null;
                    options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    String resolved = this.html;
                    final Bitmap bitmap = BitmapFactory.decodeFile(new File(imagesDirectory, name).getAbsolutePath(), options);
                    if (bitmap != null) {
                        final DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
                        final int height = (int) (bitmap.getHeight() / displayMetrics.density);
                        resolved = resolved.replace(tag + "\"",
                                String.format("%s\" width=\"%s\" height=\"%s\"", name,
                                        Integer.valueOf((int) (bitmap.getWidth() / displayMetrics.density)),
                                        Integer.valueOf(height)));
                    }
                    this.html = resolved;
                }

                // Advancing by tag.length() skips the handled text either way: an unreplaced tag
                // is exactly that long, and its replacement is longer.
                at += tag.length();
                continue;
            }

            break;
        } while (true);

        return this.html;
    }

    @Override
    protected final void onPostExecute(final String html) {
        // Runs on the UI thread after doInBackground, so the callback can load into the WebView.
        this.callback.onHtmlReady(html);
    }
}
