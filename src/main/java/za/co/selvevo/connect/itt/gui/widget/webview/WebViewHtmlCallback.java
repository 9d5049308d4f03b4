package za.co.selvevo.connect.itt.gui.widget.webview;

import android.content.Context;

import java.io.File;

/**
 * Loads the resolved html into the web view
 */
final class WebViewHtmlCallback implements HtmlCallback
{
    /** The context */
    final Context context;
    /** The web view */
    final ConsolidatedWebView webView;

    /**
     * Constructor
     *
     * @param view
     *        The web view
     * @param context
     *        The context
     */
    WebViewHtmlCallback(final ConsolidatedWebView view, final Context context)
    {
        this.webView = view;
        this.context = context;
    }

    /**
     * Called on the UI thread once icons are resolved. Nothing is loaded when the images directory
     * is unavailable.
     */
    @Override
    public final void onHtmlReady(final String html)
    {
        final File directory = ConsolidatedWebView.getImagesDir(this.context);
        if (directory != null) {
            // The base URL has no trailing slash, so its last segment is dropped when a relative
            // link is resolved. A name like card.png therefore points into the images directory
            // where icons are saved.
            this.webView.loadDataWithBaseURL(String.format("file://%s/images", directory), html, "text/html", "UTF-8",
                    null);
        }
    }
}
