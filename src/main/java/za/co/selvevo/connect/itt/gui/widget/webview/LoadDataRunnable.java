package za.co.selvevo.connect.itt.gui.widget.webview;

/**
 * Runnable that invokes the superLoadDataWithBaseURL method on a WebView.
 */
final class LoadDataRunnable implements Runnable
{
    /** The call-back webview reference */
    final WebView webView;
    /** The baseUrl */
    final String baseUrl;
    /** The data */
    final String data;
    /** The mimeType */
    final String mimeType;
    /** The encoding */
    final String encoding;
    /** The historyUrl */
    final String historyUrl;

    /**
     * Construct an instance of this Runnable
     *
     * @param view
     *        The view that on which this runnable must call-back
     * @param baseUrl
     *        The baseUrl
     * @param data
     *        The data
     * @param mimeType
     *        The mimeType
     * @param encoding
     *        The encoding
     * @param historyUrl
     *        The historyUrl
     */
    LoadDataRunnable(final WebView view, final String baseUrl, final String data, final String mimeType,
            final String encoding,
            final String historyUrl)
    {
        this.webView = view;
        this.baseUrl = baseUrl;
        this.data = data;
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.historyUrl = historyUrl;
    }

    @Override
    public final void run()
    {
        this.webView.superLoadDataWithBaseURL(this.baseUrl, this.data, this.mimeType, this.encoding, this.historyUrl);
    }
}
