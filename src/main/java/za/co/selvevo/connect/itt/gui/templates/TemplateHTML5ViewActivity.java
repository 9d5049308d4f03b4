/*
 * Hosts a web page named by the template inside a three-child ViewAnimator: child 0 holds the
 * page, child 1 is shown by showLoadingView and child 2 by showErrorView. onCreate reads the url
 * and the title-bar flag, turns on JavaScript and zoom, and applies each htmloption element to the
 * WebSettings. It then attaches the clients and touch listener and loads the url. Any failure
 * during setup lands on the error view instead. onClick sends JAVA_SCRIPT-tagged controls into the
 * page as script and passes all other controls to the base class.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ViewAnimator;

import java.util.List;
import java.util.regex.Pattern;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.util.WebViewLoader;

public class TemplateHTML5ViewActivity extends ZoneActivity {

	private static final String TAG = TemplateHTML5ViewActivity.class
			.getSimpleName();

	static final Pattern uriPattern = Pattern
			.compile("(?:uiid|ui)://(.*)");

	static void showLoadingView(TemplateHTML5ViewActivity activity) {
		((ViewAnimator) activity.findViewById(R.id.switcher))
				.setDisplayedChild(1);
	}

	/**
	 * Formats the title and message into their string resources, renders both in transparent,
	 * non-zooming WebViews and switches to child 2.
	 */
	static void showErrorView(TemplateHTML5ViewActivity activity,
			String title, String message) {
		WebView titleView = (WebView) activity.findViewById(R.id.error_title);
		WebView messageView = (WebView) activity
				.findViewById(R.id.error_message);
		titleView.setBackgroundColor(0x00000000);
		messageView.setBackgroundColor(0x00000000);
		WebViewLoader.loadTemplate(titleView, String.format(
				activity.getString(R.string.TemplateWebViewActivityTitle), title));
		WebViewLoader.loadTemplate(messageView, String.format(
				activity.getString(R.string.TemplateWebViewActivityMessage),
				message));
		titleView.getSettings().setSupportZoom(false);
		messageView.getSettings().setSupportZoom(false);
		((ViewAnimator) activity.findViewById(R.id.switcher))
				.setDisplayedChild(2);
	}

	static void showWebView(TemplateHTML5ViewActivity activity) {
		((ViewAnimator) activity.findViewById(R.id.switcher))
				.setDisplayedChild(0);
	}

	@Override
	protected final void onPermissionsResult(int requestCode, String[] names,
			int[] values) {
	}

	/**
	 * A view tagged JAVA_SCRIPT has its UIID tag run as script in the page; for example, UIID
	 * "refresh()" loads "javascript:refresh()". Every other type goes to the base handler.
	 */
	@Override
	public void onClick(View view) {
		final String type = (String) view.getTag(R.string.TYPE);
		String uiid = (String) view.getTag(R.string.UIID);
		if (!type.equals("JAVA_SCRIPT")) {
			super.onClick(view);
		} else {
			String url = "javascript:" + uiid;
			WebView webView = (WebView) findViewById(R.id.webpage);
			webView.loadUrl(url);
		}
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.zone_template_web_view;
	}

	@Override
	protected final boolean shouldKeepMenu() {
		return false;
	}

	@Override
	protected final ZoneActivity getBaseActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewAnimator switcher = (ViewAnimator) this.findViewById(R.id.switcher);
		// Starts on the page child; the error view replaces it only if setup below throws.
		switcher.setDisplayedChild(0);

		// configure webview.
		Template template = this.template;
		try {
			if (template != null) {
				WebView webView = (WebView) findViewById(R.id.webpage);
				webView.setBackgroundColor(0x00000000);
				WebSettings settings = webView.getSettings();
				// A missing url element yields an empty url, and a missing showtitlebar element
				// keeps the toolbar visible.
				String url = template.getElementValue("url", "value", "");
				boolean showTitlebar = Boolean.parseBoolean(template
						.getElementValue("showtitlebar", "enabled", "true"));
				if (showTitlebar) {
					toolbar.setVisibility(View.VISIBLE);
				} else {
					toolbar.setVisibility(View.GONE);
				}
				settings.setJavaScriptEnabled(true);
				settings.setSupportZoom(true);
				settings.setBuiltInZoomControls(true);
				settings.setLightTouchEnabled(true);
				// Option keys are compared case-insensitively, and values go through
				// Boolean.parseBoolean, so anything but "true" in any case turns a setting off.
				// Unknown keys are skipped. A failure here is only printed, so the page still
				// loads with the options applied so far.
				try {
					List<TemplateElement> htmloptions = template
							.elementsOfType("htmloption");
					for (TemplateElement opt : htmloptions) {
						String key = opt.getAttribute("key");
						Boolean value = Boolean.parseBoolean(opt
								.getAttribute("value"));

						if (key.equalsIgnoreCase("CanJavaScriptOpenWindowsAutomatically")) {
							settings.setJavaScriptCanOpenWindowsAutomatically(value);
						} else if (key.equalsIgnoreCase("IsCacheEnabled")) {
							// ignore for now
						} else if (key.equalsIgnoreCase("SaveFormData")) {
							settings.setSaveFormData(value);
						} else if (key.equalsIgnoreCase("UseWideViewPort")) {
							settings.setUseWideViewPort(value);
						} else if (key.equalsIgnoreCase("LoadWithOverviewMode")) {
							settings.setLoadWithOverviewMode(value);
						} else if (key.equalsIgnoreCase("AllowFileAccess")) {
							settings.setAllowFileAccess(value);
						} else if (key.equalsIgnoreCase("AllowFileAccessFromFileURLs")) {
							// The file-URL setters exist only from API 16, and
							// setDisplayZoomControls only from API 11, so older devices skip them.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								settings.setAllowFileAccessFromFileURLs(value);
							}
						} else if (key.equalsIgnoreCase("AllowUniversalAccessFromFileURLs")) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								settings.setAllowUniversalAccessFromFileURLs(value);
							}
						} else if (key.equalsIgnoreCase("LoadsImagesAutomatically")) {
							settings.setLoadsImagesAutomatically(value);
						} else if (key.equalsIgnoreCase("DisplayZoomControls")) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								settings.setDisplayZoomControls(value);
							}
						} else if (key.equalsIgnoreCase("SupportZoom")) {
							settings.setSupportZoom(value);
						} else if (key.equalsIgnoreCase("MediaPlaybackRequiresUserGesture")) {
							// not applied
						} else if (key.equalsIgnoreCase("SupportMultipleWindows")) {
							settings.setSupportMultipleWindows(value);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				webView.setWebViewClient(new HtmlWebViewClient(this));
				webView.setWebChromeClient(new WebChromeClient());
				webView.setOnTouchListener(new WebTouchListener(this));
				webView.loadUrl(url);

			}
		} catch (Throwable ex) {
			// Any throwable during setup shows the error view with the exception's class name and
			// message; String.valueOf turns a null message into "null".
			Log.e(TAG, "Failed to configure web view", ex);
			showErrorView(this, ex.getClass().getSimpleName(),
					String.valueOf(ex.getMessage()));
		}
	}

}
