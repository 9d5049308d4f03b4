/*
 * The WebView calls these hooks as a page loads. A start swaps in the loading view, a finish the
 * page view, and an error the error view with the generic system-error title and the WebView's
 * description. A tapped link is tested against the activity's uriPattern.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;

import za.co.selvevo.connect.session.R;

/**
 * Switches the web page screen between loading, page and error views, and submits the uiid of a
 * uiid:// or ui:// link instead of loading it.
 */
final class HtmlWebViewClient extends WebViewClient {

    final TemplateHTML5ViewActivity activity;

    HtmlWebViewClient(TemplateHTML5ViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        TemplateHTML5ViewActivity.showLoadingView(activity);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        TemplateHTML5ViewActivity.showWebView(activity);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        TemplateHTML5ViewActivity.showErrorView(activity, activity.getString(R.string.syserr), description);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Matcher matcher = TemplateHTML5ViewActivity.uriPattern.matcher(url);
        // Only a full match counts. Group 1 is the uiid handed to onSubmit, and returning true
        // stops the WebView from loading the link.
        if (matcher.matches()) {
            activity.onSubmit(matcher.group(1));
            return true;
        }
        // Any other link loads in the WebView as usual.
        return false;
    }
}
