package za.co.selvevo.connect.itt.gui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.MapActivity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import za.co.selvevo.connect.itt.FNBZone;
import za.co.selvevo.connect.itt.R;
import za.co.selvevo.connect.itt.cache.TemplateCache;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.navigation.ZoneNavigator;
import za.co.selvevo.connect.itt.gui.templates.TemplateIntents;
import za.co.selvevo.connect.itt.gui.widget.controls.ProgressDialog;
import za.co.selvevo.connect.itt.util.Dialogs;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.FetchMode;
import za.co.selvevo.connect.itt.util.StringUtil;
import za.co.selvevo.connect.itt.util.ZoneEvent;

/**
 * Base for map screens of the zone. Listens for zone events from onCreate until onDestroy, and
 * fades on every start and finish.
 */
public abstract class ZoneMapActivity extends MapActivity {

	private static final String TAG = ZoneMapActivity.class.getSimpleName();

	protected static final FetchMode fetchMode = FetchMode.FETCH;

	/*
	 * Shared by all instances, so that only one error page and one progress
	 * dialog are shown at a time.
	 */
	protected static AtomicBoolean errorShowing = new AtomicBoolean(false);
	/**
	 * Holds at most one ProgressDialog: showProgress fills it only when empty, and dismissDialog
	 * empties it.
	 */
	protected static AtomicReference currentDialog = new AtomicReference();

	protected String lastTabUiid = null;
	protected long lastTabTime = 0;
	
	private BroadcastReceiver receiver = new EventReceiver(this);
	protected final int layoutId;
	protected final int menuId;
	protected final boolean optionEnabled;

	protected Template template;
	private final ZoneNavigator navigator;
	
	protected ZoneMapActivity(int layoutId) {
		this(layoutId, false);
	}

	protected ZoneMapActivity(int layoutId, boolean optionEnabled) {
		this(layoutId, R.menu.zone_menu, optionEnabled);
	}

	protected ZoneMapActivity(int layoutId, int menuId, boolean optionEnabled) {
		this.layoutId = layoutId;
		this.menuId = menuId;
		this.optionEnabled = optionEnabled;

		this.navigator = new ZoneNavigator();
	}

	private void openTemplateInZone(Template template, int direction) {
		navigator.openInZone(this, template, direction);
	}

	/**
	 * Dismiss the current modal dialog, if any.
	 */
	final void dismissDialog() {
		try {
			// getAndSet empties the slot, so a second call finds null and the next showProgress
			// can show again.
			ProgressDialog dialog = (ProgressDialog) currentDialog
					.getAndSet(null);
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Throwable t) {
			// Ignored.
		}
	}

	/**
	 * Show a modal dialog with a message and a progress indicator.
	 * 
	 * @param message
	 *            the message to display
	 */
	protected void showProgress(int id, String message) {
		try {
			/*
			 * Only one progress dialog is shown at a time.
			 */
			ProgressDialog dialog = new ProgressDialog(this, message);
			// If another dialog already holds the slot, this one is never shown and its message is
			// dropped.
			if (currentDialog.compareAndSet(null, dialog)) {
				dialog.setOnDismissListener(new DialogDismissListener(
						ZoneMapActivity.this));
				dialog.setOnCancelListener(new DialogCancelListener(
						ZoneMapActivity.this));
				dialog.show();
			}
		} catch (Throwable t) {
			// Ignored.
		}
	}

	/**
	 * Unregister for a zone event.
	 * 
	 * @param broadcastReceiver
	 *            the receiver
	 */
	protected void unregister(BroadcastReceiver broadcastReceiver) {
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (Throwable t) {
			// Ignored.
		}
	}

	/**
	 * Register for a zone event.
	 * 
	 * @param event
	 *            the event
	 */
	protected void register(BroadcastReceiver broadcastReceiver,
			ZoneEvent event) {
		try {
			registerReceiver(broadcastReceiver, new Event.Filter(event));
		} catch (Throwable t) {
			// Ignored.
		}
	}
	
	protected void openLink(String link) {
		navigator.openLink(this, link);
	}
	
	/**
	 * Start the error page, unless one is already showing.
	 */
	protected synchronized void startErrorPage(String title, int fetch,
			String message) {

		// The flag is shared by all instances and is cleared only by a result for request code
		// 1001.
		if (errorShowing.compareAndSet(false, true)) {
			// The request code must match the one checked in onActivityResult.
			startActivityForResult(new Intent(ZoneMapActivity.this,
					ZoneErrorPage.class)
					.putExtra("message", message), 1001);
		}
	}

	protected void openStart(final String UIID, final String Title) {
		TemplateCache cache = ((FNBZone) this.getApplication()).getTemplateCache();
		// Opens only from the cache; on a miss nothing is fetched or shown.
		if (cache.isCached(Title, "zone/start")) {
			// Quick launch the start template.
			if ((template = cache.getTemplate(Title, "",
					"zone/start")) != null) {
				openTemplate(template);
			}
		}
	}

	/**
	 * Template Navigation callback - opens a cached template, or fetches it
	 * in the background.
	 * 
	 */
	protected void navigate(final String UIID, final String Parent, final String Via) {
		TemplateCache cache = ((FNBZone) this.getApplication()).getTemplateCache();
		// The offset is reset before the checks, so it happens even when navigation stops early.
		cache.setOffset(UIID, new Point(0,0));
		if (StringUtil.isEmpty(UIID) || StringUtil.isEmpty(Parent))
			return;
		// This overwrites the template field. A cached entry that yields null still falls through
		// to a background fetch.
		if (cache.isCached(UIID, "zone/navigate")
				&& (template = cache.getTemplate(UIID, Parent, "zone/navigate")) != null) {
			// Quick launch the template.
			openTemplate(template);
		}
		else {
			(new NavigateTask(this,UIID,Parent)).execute();
		}
	}

	/**
	 * Toggle a control or option; does nothing by default.
	 * 
	 * @param uiid
	 * @param flag
	 */
	protected void setFlag(String uiid, boolean flag) {
	}

	/**
	 * Open the activity for the given template.
	 * 
	 * @param template
	 */
	protected void openTemplate(Template template) {
		Intent intent = TemplateIntents.createIntent(this, template);
		// With no intent for the template, nothing happens and this activity stays.
		if (intent != null) {
					
			// A 'call' template is started with the dial command and
			// this activity stays open.
			if ("ui.templates.call.view".equals(template.templateName)) {
				startActivity(intent.putExtra("command", "dial"));
			} else {
				finish();
				startActivity(intent);
			}

		}		
	}
	
	protected void onUrls(String[] uiids) {
		
	}

	/**
	 * The form values to submit; none by default.
	 * 
	 */
	protected Form[] getForms() {
		return new Form[0];
	}

	/**
	 * Called on a REFRESH click; does nothing by default.
	 * 
	 */
	protected void refresh() {
		
	}
	
	/**
	 * Show the incoming call page.
	 * 
	 * @param uiid
	 */	
	protected void showIncomingCall(String uiid) {
		if (!StringUtil.isEmpty(uiid)) {
			// Tag this as an incoming call
			FNBZone application = (FNBZone) getApplication();
			// Marked active before starting. NO_HISTORY keeps the page out of the back stack once
			// it is left.
			application.setActiveActivity(IncomingCall.class);

			startActivity(new Intent(this, IncomingCall.class)
					.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
					.putExtra("number", uiid));
		}
	}
	
	
	protected void submit(final String UIID, final String Parent) {
		if (!StringUtil.isEmpty(UIID)) {
			new SubmitTask(this,UIID,Parent).execute();
		}		
	}

	protected void prepareTemplate(Template template) {
		navigator.prepare(this, template);
	}
	
	protected void closeApp() {
        FNBZone application = (FNBZone) getApplicationContext();
        application.shutdown();
		finish();
	}

	/**
	 * Perform actions, once a given template is opened.
	 * 
	 * @param template
	 */
	protected void afterTemplate(Template template) {
		
	}


	protected void exit() {
		finish();
	}

	/**
	 * Show a progress indicator.
	 */
	protected void showFetchDialog() {
		Dialogs.show(this, fetchMode);
	}

	/**
	 * Hide the progress indicator.
	 */
	protected void hideFetchDialog() {
		Dialogs.hide(this, fetchMode);
	}

	/**
	 * Ensure that finish has an animation.
	 * 
	 */
	public void finish() {
		// The transition must follow finish to take effect.
		super.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Clears the error page flag once the error page closes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The error page result is handled here and not passed to super.
		if (requestCode == 1001) {
			errorShowing.set(false);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Back acts as the taskbar's left button, when that is a navigate button.
	 * 
	 */
	public void onBackPressed() {
		Button button = (Button) findViewById(R.id.taskbar_left);
		// Back does nothing unless the left taskbar button is a NAVIGATE button, since super is
		// never called.
		if (button != null && "NAVIGATE".equals(button.getTag(R.string.TYPE))) {
			onClick(button);
		}
	}
	
	public void onClick(View v) {
		// Tags must be Strings, or the casts throw.
		onClick((String) v.getTag(R.string.TYPE),
				(String) v.getTag(R.string.UIID),
				(String) v.getTag(R.string.PARENT)
				);
	}

	/**
	 * General click handler for tab, navigate, submit, option, refresh and
	 * close actions.
	 * 
	 * @param type
	 * @param uiid
	 * @param parent
	 */
	protected void onClick(String type, String uiid, String parent) {

		FNBZone application = (FNBZone) getApplication();

		if ("TAB".equals(type)) {
			TemplateCache cache = application.getTemplateCache();
			String count = cache.getCurrentTab();
			// Clicking the current tab again navigates only if it matches the last tab click and
			// over 1000 ms have passed. Taps at 0 and 600 ms are ignored; taps at 0 and 1500 ms
			// navigate.
			if (count.equals(uiid)) {
				if (!StringUtil.isEmpty(uiid)
						&& uiid.equals(lastTabUiid)
						&& (System.currentTimeMillis() - lastTabTime) > 1000) {
					navigate(uiid, parent, "onclick/tab");
				}
			} else {
				navigate(uiid, parent, "onclick/tab");
			}
			// Recorded on every tab click, so taps 800 ms apart keep restarting the window and
			// never navigate.
			lastTabUiid = uiid;
			lastTabTime = System.currentTimeMillis();
		} else if ("NAVIGATE".equals(type)) {
			navigate(uiid, parent, "onclick/button");
		} else if ("SUBMIT".equals(type)) {
			submit(uiid, parent);
		} else if ("OPTION".equals(type)) {
			navigate(uiid, parent, "onclick/option");
		} else if ("REFRESH".equals(type)) {
			refresh();
		} else if ("CLOSE_APP".equals(type)) {
			closeApp();
		}
	}

	/**
	 * Sets up the window and registers for zone events.
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Version of default look & feel
		boolean fnb = false;
		try {
			TypedValue value = new TypedValue();
			// If the attribute can't be resolved, the error is swallowed and fnb stays false.
			getTheme().resolveAttribute(R.attr.themeID, value, true);
			fnb = "FNBX".equals(value.string);
		}
		catch (Throwable t) {
		}
		// View content
		setContentView(layoutId);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = getWindow();
		// Copies the current attributes so only the format and the added flag change.
		params.copyFrom(window.getAttributes());
		params.format = PixelFormat.RGBA_8888;
		params.flags |= 0x8000;
		window.setAttributes(params);
		// Applied after setContentView, as the custom title feature expects.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		Intent intent = getIntent();
		if (intent != null) {
			// May stay null; everything that uses the template checks for that.
			template = (Template) intent.getParcelableExtra("template");
		}

		TemplateCache cache = ((FNBZone) this.getApplication()).getTemplateCache();
		// The navigator needs the cache before onResume opens the template.
		navigator.setCache(cache);
		
		// One receiver serves every event. unregisterReceiver in onDestroy removes all of these
		// registrations at once.
		this.registerReceiver(receiver, new Event.Filter(
				ZoneEvent.CM_ONLINE));
		this.registerReceiver(receiver, new Event.Filter(
				ZoneEvent.CM_ERROR));
		this.registerReceiver(receiver, new Event.Filter(
				ZoneEvent.CM_DISCONNECTED));

		this.registerReceiver(receiver, new Event.Filter(
				ZoneEvent.UIM_UPDATED));
		this.registerReceiver(receiver, new Event.Filter(
				ZoneEvent.UIM_TABS));

		this.registerReceiver(receiver, new Event.Filter(
				ZoneEvent.DM_UPDATED));
		this.registerReceiver(receiver, new Event.Filter(
				ZoneEvent.DM_ERROR));

		this.registerReceiver(receiver, new Event.Filter(
				ZoneEvent.IMAGES_UPDATED));

		this.registerReceiver(receiver, new Event.Filter(
				ZoneEvent.PHONE_INCOMING));
		this.registerReceiver(receiver, new Event.Filter(
				ZoneEvent.PHONE_QUALITY));
	}

	protected Dialog onCreateDialog(int id) {
		return Dialogs.create(this, id);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Wrapped so an unregistered receiver does not throw during destroy.
		unregister(receiver);
	}

	protected void onPause() {
		super.onPause();
		sendBroadcast(new Event(ZoneEvent.NM_BACKGROUND).put("clazz",
				this.getClass().getName()));

	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onResume() {
		super.onResume();

		((FNBZone) this.getApplication())
				.setActiveActivity(this.getClass());
		sendBroadcast(new Event(ZoneEvent.NM_FOREGROUND).put("clazz",
				this.getClass().getName()));

		// Runs on every resume, in this order: title, prepare, open in zone, then afterTemplate.
		if (template != null) {
			TextView textView = (TextView) findViewById(R.id.title);
			if (textView != null) {
				textView.setText(template.getAttribute("title", "text",
						getString(R.string.title)));
			}					
			prepareTemplate(template);
			openTemplateInZone(template, ((FNBZone) getApplication()).getTransitionDirection());
			afterTemplate(template);
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void startActivity(Intent intent) {
		// Every start fades, including those from openTemplate.
		super.startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);		
	}
}
