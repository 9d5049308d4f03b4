/*
 * Shows server-supplied HTML: loadContent fills ${name} placeholders from the application's
 * settings cache, then passes the text to an IconResolveTask, whose callback loads the result with
 * the images directory as base URL. Every constructor calls init, so each instance has a
 * transparent background, no zoom and a UiidWebViewClient, whose listener setOnUiidListener
 * replaces. getImagesDir is shared with the task and the callback, so all three use the same
 * '<files dir>/images' path.
 */
package za.co.selvevo.connect.itt.gui.widget.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;

import fnb.cache.UiStateCache;

import java.io.File;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import za.co.selvevo.connect.session.FNBApp;

public final class ConsolidatedWebView extends android.webkit.WebView {

    /**
     * Created in init before any constructor returns, so setOnUiidListener can write to it without
     * a null check.
     */
    private UiidWebViewClient client;

    public ConsolidatedWebView(final Context context) {
        super(context);
        this.init();
    }

    public ConsolidatedWebView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        this.init();
    }

    public ConsolidatedWebView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        this.init();
    }

    /**
     * Standard initialisation
     */
    private void init() {
        try {
            this.setBackgroundColor(Color.TRANSPARENT);

            this.getSettings().setSupportZoom(false);
            this.getSettings().setBuiltInZoomControls(false);

            // A software layer is forced on API 11 to 15, and from 16 up only for one listed
            // manufacturer and model; any failure in this block is swallowed and the view keeps
            // its default layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                final Method m = this.getClass().getMethod("setLayerType", new Class[] {int.class, Paint.class});
                if (m != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                            || ("samsung".equals(Build.MANUFACTURER) && "GT-I9190".equals(Build.MODEL))) {
                        m.invoke(this, android.view.View.LAYER_TYPE_SOFTWARE, null);
                    }
                }
            }
        }
        catch (final Throwable ex) {
            // eat it
        }

        // Outside the try, so the client is installed even when the layer setup throws.
        this.setWebViewClient(this.client = new UiidWebViewClient());
    }

    /**
     * Get the image directory
     *
     * @param context
     *        The context
     * @return The file for the directory
     */
    static File getImagesDir(final Context context) {
        // Builds the path only and creates nothing on disk; returns null without a context or
        // application context.
        if (context != null) {
            final FNBApp fnbApp = (FNBApp) context.getApplicationContext();
            if (fnbApp != null) {
                final String filesDirPath = fnbApp.getFilesDir().getAbsolutePath();
                return new File(String.format("%s/images", filesDirPath));
            }
        }

        return null;
    }

    public static String stripHtml(final String html) {
        // Parses the markup and returns its plain text, for example '<b>Hi</b>' becomes 'Hi'.
        return Html.fromHtml(html).toString();
    }

    /**
     * Load the content on the WebView
     *
     * @param data
     *        The data
     */
    public final void loadContent(final String data) {
        final Context context = this.getContext();
        if (context != null) {
            final FNBApp fnbApp = (FNBApp) context.getApplicationContext();
            final UiStateCache cache = fnbApp.cache;

            // The reluctant group stops at the first closing brace, so '${a}-${b}' yields the two
            // names a and b; null data is treated as empty.
            final Matcher matcher = Pattern.compile("\\$\\{(.*?)\\}").matcher(data == null ? "" : data);
            final StringBuffer buffer = new StringBuffer();
            while (matcher.find()) {
                final String settingName = matcher.group(1);
                String settingValue = cache.getSettingValue(settingName);
                // An unknown setting removes its placeholder, so 'Hi ${user}' with no user value
                // becomes 'Hi '.
                if (settingValue == null) {
                    settingValue = "";
                }

                // quoteReplacement keeps '$' and backslashes in a value literal instead of being
                // read as group references.
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(settingValue));
            }

            matcher.appendTail(buffer);

            final String text = buffer.toString();
            final IconResolveTask task = new IconResolveTask(this, new WebViewHtmlCallback(this, context), context, text);
            // From API 11 the task runs on the shared thread pool rather than the serial default
            // executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                task.execute();
            }
        }
    }


    public final void setOnUiidListener(final UiidListener listener) {
        this.client.listener = listener;
    }
}
