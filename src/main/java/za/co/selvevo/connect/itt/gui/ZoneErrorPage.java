/*
 * Shows an error screen whose heading and message come from the launching intent's "heading" and
 * "message" extras. A blank or missing heading becomes "Error", and the message is formatted into
 * the ZoneErrorPageMessage string resource and loaded into a WebView.
 */
package za.co.selvevo.connect.itt.gui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.util.WebViewLoader;

public class ZoneErrorPage extends AppCompatActivity
{
    private final static String TAG = ZoneErrorPage.class.getSimpleName();

    /**
     * Ignores which view was clicked, so any view wired to this handler closes the page.
     */
    public void onClick(View target)
    {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_template_error);

        String heading = getIntent().
                getStringExtra("heading");
        String message = getIntent().
                getStringExtra("message");

        TextView headingView = (TextView) findViewById(R.id.heading);
        WebView web = ((WebView)findViewById(
                R.id.webpage));

        if(ViewUtils.isBlankOrNull(heading)) {
            headingView.setText("Error");
        } else {
            headingView.setText(heading);
        }

        ViewUtils.configureWebView(web);
        web.setHorizontalScrollBarEnabled(false);

        // The message is substituted into the resource's format string before WebViewLoader
        // renders it as the page body.
        WebViewLoader.loadTemplate(web, String.format(
                        getString(R.string.ZoneErrorPageMessage), message));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
