/*
 * Acts as the application object: it owns the data, map, file, media and location stores and links
 * them to a connection layer reached through local broadcasts. onCreate registers one
 * EventReceiver for connection, notification, phone and location events. initialise loads the
 * stores and starts a CheckTask on the ZoneMonitor every five seconds, and exit tears all of this
 * down again. handleCommand dispatches incoming Commands by name. It either acts directly or
 * passes the command to the store that owns it and returns that store's Event. Outgoing requests
 * and forms leave as CM_REQUEST or CM_SUBMIT Action broadcasts. The monitor is shared state,
 * updated from the synchronized event methods, from initialise, exit and onTerminate, and handed
 * to the timer task.
 */
package za.co.selvevo.connect.itt;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.au;
import android.support.v4.app.av;
import android.support.v4.content.LocalBroadcastManager;

import fnb.data.Bootstrapper;
import fnb.data.DataCleaner;
import fnb.data.DataManager;
import fnb.data.FileStore;
import fnb.data.MapStore;
import fnb.data.StorageType;
import fnb.data.TaskHandle;
import fnb.logging.LogEntry;
import fnb.notify.NotificationPoster;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import za.co.selvevo.connect.itt.dialer.DialActivity;
import za.co.selvevo.connect.itt.entity.Command;
import za.co.selvevo.connect.itt.entity.ConnectNumber;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Key;
import za.co.selvevo.connect.itt.entity.Parent;
import za.co.selvevo.connect.itt.gui.ZoneWelcomeActivity;
import za.co.selvevo.connect.itt.gui.util.DialerHelper;
import za.co.selvevo.connect.itt.loc.GeofenceHelper;
import za.co.selvevo.connect.itt.loc.LocationHelper;
import za.co.selvevo.connect.itt.loc.LocationService;
import za.co.selvevo.connect.itt.loc.LocationTracker;
import za.co.selvevo.connect.itt.net.CM;
import za.co.selvevo.connect.itt.net.util.media.MediaTypes;
import za.co.selvevo.connect.itt.net.util.media.MediaUploader;
import za.co.selvevo.connect.itt.push.PushTokenManager;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.AppInitializer;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.voip.PhoneService;

/**
 * FNBZone Application main application class.
 */
public class FNBZone extends Application {

	private static final String TAG = FNBZone.class.getSimpleName();

	public boolean running;
	public ConnectNumber connectNumber = null;
	public Location lastLocation = null;

	/**
	 * Every store is built in a field initialiser with this application as its context, so they
	 * all exist before onCreate runs.
	 */
	public final DataManager dataManager = new DataManager(this);
	public final MapStore mapStore = new MapStore(this);
	public final FileStore fileStore = new FileStore(this);
	public final Bootstrapper bootstrapper = new Bootstrapper(this);
	public final MediaUploader mediaUploader = new MediaUploader(this);
	public final LocationTracker locationTracker = new LocationTracker(this);
	
	private BroadcastReceiver eventReceiver = new EventReceiver(this);

	boolean online;

	/**
	 * Starts at Integer.MAX_VALUE and goes back to that value in clearConnectNumber, together with
	 * dropping connectNumber.
	 */
	public int queuePosition = Integer.MAX_VALUE;

	public ZoneMonitor monitor = new ZoneMonitor(this, (byte) 0);
	
	/**
	 * Holds the check task that is currently scheduled, so initialise can swap in a new one and
	 * cancel the previous one in one atomic step.
	 */
	AtomicReference pendingCheck = new AtomicReference();
	/**
	 * A single Timer created with the application runs each check task on its one background
	 * thread.
	 */
	private Timer timer = new Timer();

	public static void doNothing() {
	}
	
	public static String getTag() {
		return TAG;
	}
	
	@Override
	public void onCreate() {
		AppInitializer.initialise();
		super.onCreate();

		// bind receivers
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// The same eventReceiver instance is registered once for each event or action type below,
		// so every listed type reaches that one object.
		localBroadcastManager.registerReceiver(eventReceiver, new Event.Filter(EventType.CM_ONLINE));
		localBroadcastManager.registerReceiver(eventReceiver, new Event.Filter(EventType.CM_OFFLINE));
		localBroadcastManager.registerReceiver(eventReceiver, new Event.Filter(EventType.CM_CONNECTING));
		localBroadcastManager.registerReceiver(eventReceiver, new Event.Filter(EventType.CM_DISCONNECTED));

		localBroadcastManager.registerReceiver(eventReceiver, new Action.Filter(ActionType.CM_EVENT));

		localBroadcastManager.registerReceiver(eventReceiver, new Event.Filter(EventType.NM_START));
		localBroadcastManager.registerReceiver(eventReceiver, new Event.Filter(EventType.NM_TOUCHED));
		localBroadcastManager.registerReceiver(eventReceiver, new Event.Filter(EventType.NM_BACKGROUND));
		localBroadcastManager.registerReceiver(eventReceiver, new Event.Filter(EventType.NM_FOREGROUND));

		localBroadcastManager.registerReceiver(eventReceiver, new Event.Filter(EventType.PHONE_QUALITY));
		localBroadcastManager.registerReceiver(eventReceiver, new Event.Filter(EventType.PHONE_STOPPED));

		localBroadcastManager.registerReceiver(eventReceiver, new Event.Filter(EventType.LOCATION_UPDATED));

		// disable the dialer
		try {
			// Runs on every application start; any Throwable is swallowed so onCreate still
			// reaches the flag resets below.
			getPackageManager().setComponentEnabledSetting(new ComponentName(FNBZone.this, DialActivity.class), 2, PackageManager.DONT_KILL_APP);
		} catch (Throwable e) {
			// dialer configuration errors are ignored
		}

		// Both flags start false; exit clears running again, and markDisconnected and exit clear
		// online.
		online = false;

		running = false;
	}

	/**
	 * markTouched, markDisconnected, recordEvent and setActive all lock the application object, so
	 * their monitor updates never interleave with each other.
	 */
	final synchronized void markTouched() {
		monitor.touch();
	}

	/**
	 * Drops the online flag and then resets the monitor, both under the same lock.
	 */
	final synchronized void markDisconnected() {
		online = false;

		monitor.reset();
	}

	// this method is the event processor for notifications released from the
	// notifications-queue
	private synchronized void recordEvent(
			final String name, final String value) {
		// Each released event only refreshes the monitor through touch, in the same way as
		// markTouched.
		monitor.touch();
	}

	private synchronized void setActive(
			final boolean active, final String key) {
		monitor.setActive(active, key);
	}

	/**
	 * Not synchronized; puts queuePosition back to its initial value and drops the application's
	 * connect number.
	 */
	private void clearConnectNumber() {
		queuePosition = Integer.MAX_VALUE;
		connectNumber = null;
	}

	/** Command: Enable or disable the Bluetooth device */
	private static void setBluetooth(final boolean enabled) {

		BluetoothAdapter adapter =
				BluetoothAdapter.getDefaultAdapter();

		// getDefaultAdapter returns null when the device has no Bluetooth, and then the command
		// does nothing; otherwise enable or disable is called only when the current state differs.
		if (adapter != null)
			if (enabled) {
				if (!adapter.isEnabled())
					adapter.enable();
			} else {
				if (adapter.isEnabled())
					adapter.disable();
			}
	}

	/**
	 * Returns null for a null command or an unknown name. It also returns null for cases handled
	 * only by side effects: push token deletion, notification, media upload and Bluetooth. The
	 * delegated cases return whatever Event the owning store produces.
	 */
	public final Event handleCommand(
			final Command command) {

		if (command == null) return null;

		Event response = null;

		if ("deletepushtoken".equals(command.name)) {
			PushTokenManager.deleteToken(this);
		} else if ("deletedatacache".equals(command.name)) {
			// The on-disk DATA storage is deleted first; then the in-memory data is cleared and
			// that call's Event becomes the response.
			new DataCleaner(this).delete(StorageType.DATA);
			response = dataManager.clearAll();
		} else if ("deleteparent".equals(command.name)) {
			response = dataManager.handleCommand(command);
		} else if ("deleteicon".equals(command.name)) {
			response = dataManager.handleCommand(command);
		} else if ("deletechildren".equals(command.name)) {
			response = dataManager.handleCommand(command);
		} else if ("moredata".equals(command.name)) {
			response = dataManager.handleCommand(command);
		} else if ("notification".equals(command.name)) {
			final String text = command.getValue("text", "");
			final String title = command.getValue("title", "");
			final String uiid = command.getValue("uiid", "");

			// The request code is taken from the uiid, so notifications for different uiids get
			// their own PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras of one that
			// shares the same uiid.
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					// request code
					uiid.hashCode(),
					new Intent(this, ZoneWelcomeActivity.class)
					// FLAG_ACTIVITY_SINGLE_TOP - If set, the activity
					// will not be launched if it is already running
					// at the top of the history stack
					// FLAG_ACTIVITY_CLEAR_TOP - If set, and the activity
					// being launched is already running in the current
					// task, then instead of launching a new instance of
					// that activity, all of the other activities on top
					// of it will be closed and this Intent will be
					// delivered to the (now on top) old activity as a new Intent
					.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
					.putExtra("type", "notification")
					.putExtra("uiid", uiid)
					.putExtra("parent", ""),
					// flags
					PendingIntent.FLAG_UPDATE_CURRENT);

			// build the notification
			av builder = new av(this);
			builder.b = title;
			builder.c = text;
			av notification = builder.a();
			au style = new au();
			style.a = text;
			notification = notification.a(style);
			notification.d = pendingIntent;

			NotificationPoster notificationManager = NotificationPoster.from(this);
			// Masking nanoTime with 0xFFFFFFF keeps its low 28 bits, so the id is never negative,
			// e.g. 0x123456789 becomes 0x3456789; posts at different times therefore get different
			// ids instead of replacing one notification.
			int id = (int) (System.nanoTime() & 0XFFFFFFF);
			notificationManager.post(id, notification.b());
		} else if ("startmediaupload".equals(command.name)) {
			final String ip = command.getValue("ip", "");
			final String key = command.getValue("key", "");
			final String parent = command.getValue("parent", "");
			final String errorUiid = command.getValue("erroruiid", "");
			// port has no numeric default, so a missing or non-numeric value makes parseInt throw
			// NumberFormatException out of handleCommand before anything is uploaded.
			final int port = Integer.parseInt(command.getValue("port", ""));
			final String errorRequest = command.getValue("errorrequest", "");
			final String completedUiid = command.getValue("completeduiid", "");
			final String completedRequest = command.getValue("completedrequest", "");
			// remotekey is the only value requested with a null default rather than an empty
			// string.
			final String remoteKey = command.getValue("remotekey", null);

			// The local file is looked up by key in the uploader's own store, using the uploader's
			// context.
			final File file = mediaUploader.getStore(mediaUploader.context).getFile(key);

			// Starts as image and switches to video whenever MediaTypes.isImage is false, so any
			// file the check rejects is labelled video whatever its real format.
			String mediaType = "image";
			if (!MediaTypes.isImage(mediaUploader.context, file.getAbsolutePath())) {
				mediaType = "video";
			}

			// only upload a media file that exists and is not empty
			if (file.exists() && file.length() != 0L) {
				// When the file is missing or empty nothing is sent, and no error Event is
				// returned either way.
				mediaUploader.upload(mediaUploader.context, file, null, key, ip, port, parent, parent,
						completedUiid, completedRequest, errorUiid, errorRequest, mediaType, remoteKey);
			}
		} else if ("deletegeofences".equals(command.name)) {
			response = locationTracker.handleCommand(command);
		} else if ("deletebeaconfences".equals(command.name)) {
			response = locationTracker.handleCommand(command);
		} else if ("deletebeaconranges".equals(command.name)) {
			response = locationTracker.handleCommand(command);
		} else if ("geofence".equals(command.name)) {
			response = locationTracker.handleCommand(command);
		} else if ("startbluetooth".equals(command.name)) {
			setBluetooth(true);
		} else if ("stopbluetooth".equals(command.name)) {
			setBluetooth(false);
		} else if ("beaconfence".equals(command.name)) {
			response = locationTracker.handleCommand(command);
		} else if ("beaconrange".equals(command.name)) {
			response = locationTracker.handleCommand(command);
		} else if ("connect".equals(command.name)) {
			// A connect command that is not a ConnectNumber returns null at once, before the
			// dialer, connectNumber or uploader are changed.
			if (!(command instanceof ConnectNumber)) return null;

			ConnectNumber connectNumber = (ConnectNumber) command;

			// update the dialer
			DialerHelper.configure(this, 
					connectNumber);
			// The application and mediaUploader share this same ConnectNumber, so later uploads
			// use the number set here.
			this.connectNumber = connectNumber;

			// register the connect number needed during upload
			mediaUploader.connectNumber = this.connectNumber;

			response = mapStore.handleCommand(command);
		} else if ("deleteconnect".equals(command.name)) {
			// PHONE_RESET is broadcast before the map store handles the deletion.
			LocalBroadcastManager.getInstance(this)
			.sendBroadcast(new Event(EventType.PHONE_RESET));

			response = mapStore.handleCommand(command);
		}

		return response;
	}

	/**
	 * Store loading is wrapped so any failure is swallowed, and the monitor check is scheduled
	 * afterwards in every case, so a failed load still leaves the monitor running.
	 */
	public final void initialise() {

		try {
			// data manager configuration
			dataManager.items.clear();
			// items is emptied first so load starts from an empty collection rather than adding to
			// entries left from an earlier run.
			dataManager.load();

			// map store configuration
			ConcurrentHashMap entries = new ConcurrentHashMap<>();
			ConcurrentHashMap lookup = new ConcurrentHashMap<>();
			// Fresh empty maps are installed, discarding any earlier entries and lookup data
			// before the bootstrap runs.
			mapStore.entries.set(entries);
			mapStore.lookup.set(lookup);

			// file store configuration
			fileStore.load();

			// bootstrap
			bootstrapper.start(this);
		} catch (final Throwable e) {
			// initialisation errors are ignored
		}

		final CheckTask newCheck = new CheckTask(monitor);

		// getAndSet installs the new task and returns the old one in one step, so a second
		// initialise cancels the old check instead of leaving two running on the timer.
		final TimerTask oldCheck = (TimerTask) pendingCheck.getAndSet(newCheck);
		if (oldCheck != null)
			oldCheck.cancel();

		// Both timestamps are set to now, so the first check five seconds later measures from this
		// call rather than from earlier values.
		monitor.lastTouch = System.currentTimeMillis();
		monitor.lastCheck = System.currentTimeMillis();

		// start monitor
		timer.schedule(newCheck,
				// 5 secs
				5000L,
				// check every 5 secs
				5000L);
	}

	/**
	 * Tears down in sequence. The flags drop first and notifications and the dialer are cleared.
	 * Then the services stop and the stores and location state are emptied. The monitor and the
	 * static file store are reset last.
	 */
	public final void exit() {

		online = false;

		running = false;

		// remove all active notifications
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

		// reset the connect number
		connectNumber = null;
		DialerHelper.clear(this);

		// stop cm service
		stopService(new Intent(this, CM.class));

		// stop phone service
		stopService(new Intent(this, PhoneService.class));

		// clear-down map store
		mapStore.clear();

		// clear down data store
		dataManager.clearAll();
		// currentTask is read and set to null in one step, so a running task is cancelled once and
		// a later exit finds null.
		final TaskHandle task = (TaskHandle) dataManager.currentTask.getAndSet(null);
		if (task != null)
			task.cancel();

		// clear down file store
		fileStore.entries.clear();
		fileStore.cache.clear();

		// clear down media store
		mediaUploader.clear();

		// clear down location providers
		final LocationService locationService = locationTracker.service;
		locationService.stop();
		try {
			LocalBroadcastManager.getInstance(locationService.context).unregisterReceiver(locationService.receiver);
		} catch (Throwable e) {
			// the receiver may not be registered
		}
		// registered is cleared whether or not the unregister above succeeded.
		locationService.registered = false;
		GeofenceHelper.clear();
		LocationHelper.clear();

		// clear down monitor
		monitor.reset();

		// clear down file store
		FileStore.cleanUp();
	}

	public static Event logEntry(
			final LogEntry logEntry) {
		return null;
	}

	@Override
	public void onTerminate() {
		// The monitor is reset before the framework's own onTerminate runs.
		monitor.reset();

		super.onTerminate();
	}

	/**
	 * Sends an unsigned CM_REQUEST carrying the request text, parent and tag.
	 */
	public final void sendRequest(
			final String tag, final String request, final Parent parent) {

		// post request to CM
		LocalBroadcastManager localBroadcastManager =
				LocalBroadcastManager.getInstance(this);

		localBroadcastManager.sendBroadcast(new Action(ActionType.CM_REQUEST)
		.put("request", request)
		.putExtra("signed", false)
		.putExtra("parent", parent)
		.putExtra("tag", tag)
				);
	}

	/**
	 * The same unsigned CM_REQUEST as sendRequest, but it carries a key instead of a parent and
	 * tag.
	 */
	public final void sendKeyRequest(
			final String request, final Key key) {

		// post request to CM
		LocalBroadcastManager localBroadcastManager =
				LocalBroadcastManager.getInstance(this);

		localBroadcastManager.sendBroadcast(new Action(ActionType.CM_REQUEST)
		.put("request", request)
		.putExtra("signed", false)
		.putExtra("key", key)
				);
	}

	/**
	 * Unlike the two request methods, this sends a signed CM_SUBMIT and puts the tag under type.
	 */
	public final void submitForm(
			final String tag, final Key key, final Parent parent, final Form... form) {

		// Copies the varargs into a new array of the same length; the copy is shallow, so the Form
		// objects are shared, and calling with no forms sends an empty array.
		final Form[] forms = new Form[form.length];

		for (int c = 0; c < form.length; c++) forms[c] = form[c];

		// post request to CM
		LocalBroadcastManager localBroadcastManager =
				LocalBroadcastManager.getInstance(this);

		localBroadcastManager.sendBroadcast(new Action(ActionType.CM_SUBMIT)
		.put("type", tag)
		.putExtra("signed", true)
		.putExtra("key", key)
		.putExtra("parent", parent)
		.putExtra("form", forms)
				);
	}

	/**
	 * Returns the online flag, which onCreate, markDisconnected and exit set to false.
	 */
	public final boolean isOnline2() {
		return online;
	}
}
