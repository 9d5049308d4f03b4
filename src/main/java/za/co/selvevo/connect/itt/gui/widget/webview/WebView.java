/*
 * A WebView whose loadDataWithBaseURL posts the load to run 100 ms later on one manufacturer and
 * model running API 11 to 13, and loads at once everywhere else. The delayed load goes through a
 * LoadDataRunnable, which calls superLoadDataWithBaseURL to reach the platform method directly.
 */
package za.co.selvevo.connect.itt.gui.widget.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {

    private static final String TAG = WebView.class.getSimpleName();

    public WebView(final Context context) {
        super(context);
    }

    public WebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(final Context context, final AttributeSet attrs, final int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    /**
     * Loads the data with a 100ms delay on Motorola Xoom devices running Honeycomb, directly otherwise.
     *
     * @see android.webkit.WebView#loadDataWithBaseURL(String, String, String, String, String)
     */
    @Override
    public void loadDataWithBaseURL(final String baseUrl, final String data, final String mimeType,
            final String encoding, final String historyUrl) {
        // All three conditions must hold; the same model on API 14 or later loads directly.
        final boolean buggyDevice = Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB
                || Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB_MR1
                || Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB_MR2;
        final boolean motorolaDevice = "motorola".equalsIgnoreCase(android.os.Build.MANUFACTURER);
        final boolean xoomDevice = "xoom".equalsIgnoreCase(Build.MODEL);

        final boolean applyFix = buggyDevice && motorolaDevice && xoomDevice;
        if (applyFix) {
            // The arguments are captured in the runnable now and the method returns before
            // anything is loaded, so callers cannot rely on the content being present afterwards.
            this.postDelayed(new LoadDataRunnable(this, baseUrl, data, mimeType, encoding, historyUrl), 100);
        }
        else {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /**
     * Calls the parent implementation directly, bypassing the delayed override.
     *
     * @see android.webkit.WebView#loadDataWithBaseURL(String, String, String, String, String)
     */
    void superLoadDataWithBaseURL(final String baseUrl, final String data, final String mimeType,
            final String encoding,
            final String historyUrl) {
        // If this called the override instead, the same device would post the load again, and it
        // would never happen.
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
