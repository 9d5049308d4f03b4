/*
 * Activity that shows an error screen built from its launching intent's extras. The "logo" flag
 * picks one of two layouts, "heading" fills a text view (with "Error" as the fallback), and
 * "message" is rendered as HTML in a WebView, under a custom title bar that shows the activity
 * title.
 */
package za.co.selvevo.connect.itt.gui;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import unnamed.LogHelper;
import unnamed.TextHelper;

import za.co.selvevo.connect.itt.R;

public class ErrorPage extends Activity {
    private final static String logTag = ErrorPage.class.getSimpleName();

    /**
     * Only a view with the back id closes the screen; clicks from any other id are ignored.
     */
    public void onClick(View view) {
        LogHelper.log(logTag, "onLeft");

        switch (view.getId()) {
        case R.id.back:
            finish();

        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log(logTag, "onCreate");
        super.onCreate(savedInstanceState);

        // Set up the initial view
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // The custom-title feature has to be requested before the first setContentView, and the
        // title layout is attached only after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.error_page);
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.format = PixelFormat.RGBA_8888;
        window.setAttributes(layoutParams);

        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        // The title view comes from the titlebar layout, so it survives the content view being
        // replaced below.
        TextView text = (TextView) findViewById(R.id.title);
        text.setText(getTitle());

        if (getIntent().getBooleanExtra("logo", false))
            setContentView(R.layout.error_page_outside);
        else
            setContentView(R.layout.error_page_inside);

        String heading = getIntent().getStringExtra("heading");
        String message = getIntent().getStringExtra("message");
        TextView headingView = (TextView) findViewById(R.id.heading);
        WebView webpage = (WebView) findViewById(R.id.webpage);
        // When the helper reports the heading as empty, the generic "Error" text is shown.
        if (TextHelper.isEmpty(heading))
            headingView.setText("Error");
        else
            headingView.setText(heading);
        // A colour of 0 is fully transparent, so the layout's background shows through the page.
        webpage.setBackgroundColor(0);
        // With a null base URL, the message string is loaded directly as UTF-8 HTML markup.
        webpage.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
        webpage.getSettings().setSupportZoom(false);
    }
}
