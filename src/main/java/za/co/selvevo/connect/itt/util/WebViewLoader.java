package za.co.selvevo.connect.itt.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fnb.cache.ImageLoader;
import fnb.cache.UiStateCache;
import za.co.selvevo.connect.session.FNBApp;

public final class WebViewLoader {

    private static final String TAG = WebViewLoader.class.getSimpleName();

    public static void loadTemplate(WebView webView, String template) {

        Context context = webView.getContext();

        FNBApp app = (FNBApp) context.getApplicationContext();

        UiStateCache cache = app.cache;

        // A null template gives an empty page.
        String htmlContent = (template instanceof String ? template : "");

        // replace every ${key} placeholder with its setting value
        Pattern paramPattern = Pattern.compile("\\$\\{(.*?)\\}");
        // The lazy group stops at the first closing brace, so "${a}-${b}" gives the keys a and b;
        // a missing setting becomes "", and quoteReplacement keeps any $ or \ in a value literal.
        Matcher paramMatcher = paramPattern.matcher(htmlContent);
        StringBuffer sb = new StringBuffer();
        while (paramMatcher.find()) {
            String key = paramMatcher.group(1);
            String value = cache.getSettingValue(key);
            if (value == null) {
                value = "";
            }
            paramMatcher.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        paramMatcher.appendTail(sb);
        htmlContent = sb.toString();

        htmlContent = inlineIconImages(context, htmlContent);

        if (Build.VERSION.SDK_INT >= 11) {
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
        } else {
            String baseUrl = null;
            webView.loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "UTF-8", null);
        }
    }

    private static String inlineIconImages(Context context, String html) {
        FNBApp app = (FNBApp) context.getApplicationContext();
        ImageLoader imageLoader = app.serviceManager;
        int pos = 0;
        int index = 0;
        // find all occurrences of "iconid://..."
        while ((index = html.indexOf("iconid://", pos)) != -1) {
            int endIndex = html.indexOf("\"", index);
            if (endIndex == -1) {
                break;
            }
            final String fullKey = html.substring(index, endIndex);
            final String iconPath = fullKey.substring(fullKey.indexOf("/") + 2);
            final Bitmap bitmap = imageLoader.getBitmap(iconPath);
            if (bitmap != null) {
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] b = baos.toByteArray();
                // This fallback divisor is used only when the context is null or the metrics
                // lookup throws.
                float physicalDensity = 320;
                try {
                    physicalDensity = (context == null ? physicalDensity : context.getResources().getDisplayMetrics().density);
                } catch (Throwable t) {}
                // Pixel sizes are divided by the screen density and truncated: a 96 x 72 bitmap at
                // density 2.0 gets width 48 and height 36.
                int bitmapWidth = (int) (bitmap.getWidth() / physicalDensity);
                int bitmapHeight = (int) (bitmap.getHeight() / physicalDensity);
                final String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
                html = html.replace(fullKey + "\"", "data:image/png;base64," + encodedImage + "\" width=\"" + bitmapWidth + "\" height=\"" + bitmapHeight + "\"");
            }
            pos = index + fullKey.length();
        }
        return html;
    }
}
