package za.co.selvevo.connect.itt.gui.widget.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UiidWebViewClient extends WebViewClient {

    private static final String TAG = UiidWebViewClient.class.getSimpleName();

    private static final Pattern UIID_PATTERN = Pattern.compile("(?:uiid|ui)://(.*)");

    /**
     * Set through ConsolidatedWebView.setOnUiidListener; may be null.
     */
    UiidListener listener;

    @Override
    public final void onPageFinished(final android.webkit.WebView view, final String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(final android.webkit.WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onReceivedError(final android.webkit.WebView view, final int errorCode, final String description,
            final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public final void onReceivedSslError(final android.webkit.WebView view, final SslErrorHandler handler, final SslError error) {
        try {
            // Cancelling stops the load; the default handling runs only if cancel throws.
            handler.cancel();
        }
        catch (final Throwable ignore) {
            try {
                super.onReceivedSslError(view, handler, error);
            }
            catch (final Throwable ignoreToo) {
                // noop
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final android.webkit.WebView view, final String url) {
        final Matcher matcher = UIID_PATTERN.matcher(url);
        final boolean matches = matcher.matches();
        if (matches) {
            if (this.listener != null) {
                this.listener.onUiid(matcher.group(1));
            }
        }

        // True consumes the URL even with no listener; false lets the WebView load it as usual.
        return matches;
    }
}
