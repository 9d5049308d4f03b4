package fnb.listitem;

import android.view.View;

import za.co.selvevo.connect.itt.gui.widget.webview.WebView;

/**
 * Holds the root and web view of a web view row, so a reused row keeps the same web view instead
 * of inflating a new one.
 */
final class WebViewHolder
{
    /** The root view of the list item view. */
    final View root;
    /** The web view which is used to display custom html layouts. */
    final WebView webView;

    /**
     * Create a view holder containing references to the items views.
     *
     * @param root the root view of the list item
     * @param webView the web view used to display custom html content.
     */
    private WebViewHolder(final View root, final WebView webView)
    {
        this.root = root;
        this.webView = webView;
    }

    /** Package-level entry point to the private constructor; the last argument is ignored. */
    WebViewHolder(final View root, final WebView webView, final byte unused)
    {
        this(root, webView);
    }
}
