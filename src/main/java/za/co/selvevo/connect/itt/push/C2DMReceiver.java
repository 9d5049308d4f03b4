/*
 * Runs as an IntentService that handles the C2DM registration, message and retry intents passed on
 * by PushReceiver, one at a time on a worker thread. Registration results are kept in the private
 * "C2DM" preferences together with a retry backoff, and registration changes are announced through
 * app broadcasts. Incoming messages are flattened into a map of "data.*" keys, optionally overlaid
 * by an RSA-encrypted, URL-encoded payload. The map is then dispatched to an SMS or call handler
 * that shows a notification, launches an activity, or both. A static wake lock is acquired before
 * the service is started and released after each intent is handled.
 */
package za.co.selvevo.connect.itt.push;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.preview.support.a.a.d;
import android.preview.support.wearable.notifications.g;
import android.support.v4.app.ba;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import za.co.selvevo.connect.itt.R;
import za.co.selvevo.connect.itt.cache.KeyProvider;
import za.co.selvevo.connect.itt.cache.SoundLookup;
import za.co.selvevo.connect.itt.gui.IncomingPushCallActivity;
import za.co.selvevo.connect.itt.gui.ZoneWelcomeActivity;
import za.co.selvevo.connect.itt.push.notify.NotificationIntentReceiver;
import za.co.selvevo.connect.itt.push.notify.NotificationUtil;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionConstants;
import za.co.selvevo.connect.itt.util.Base64Util;
import za.co.selvevo.connect.itt.util.ThreadPool;
import za.co.selvevo.connect.itt.util.StringUtil;

public class C2DMReceiver extends IntentService {
	private static final String TAG = C2DMReceiver.class.getSimpleName();

	/**
	 * The capture starts at the first non-whitespace character, but with DOTALL the greedy group
	 * also takes any trailing whitespace, so the trim() after the match does the right-hand
	 * trimming.
	 */
	private static final Pattern TRIM_PATTERN = Pattern.compile(
			"^\\s*(\\S.*)\\s*$", Pattern.MULTILINE | Pattern.DOTALL);
	// user:password@host:port
	private static final Pattern CALL_CREDENTIALS_PATTERN = Pattern
			.compile("(.*?):(.*)@(.*):(\\d+)");

	/**
	 * IntentService needs a no-argument constructor here; the name passed up labels its worker
	 * thread.
	 */
	public C2DMReceiver() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private static long readLongPref(Context context, String key, long defval) {
		SharedPreferences prefs = context.getSharedPreferences("C2DM",
				Context.MODE_PRIVATE);
		return prefs.getLong(key, defval);
	}

	/**
	 * Passes the title, text, offline icon and a delete intent from NotificationUtil to the ba
	 * calls and wraps that ba in a g. Only then does it attach the tap intent, which may be null,
	 * to the same ba, before returning the g.
	 */
	private g buildNotification(Context context, String title, String text,
			PendingIntent intent) {
		ba builder = new ba(
				context)
				.a(title)
				.b(text)
				.a(
						R.drawable.offline)
				.b(
						NotificationUtil.createDeleteIntent(context,
								R.string.notification_deleted));
		g extendableBuilder = new g(
				builder);
		builder.a(intent);
		return extendableBuilder;
	}

	/**
	 * Returns "" when nothing is stored; every write in this class stores "" rather than null for
	 * a missing id.
	 */
	public static String getRegistrationId(Context context) {
		return readStringPref(context, "C2DM.registration", "");
	}

	private static String readStringPref(Context context, String key,
			String defval) {
		SharedPreferences prefs = context.getSharedPreferences("C2DM",
				Context.MODE_PRIVATE);
		return prefs.getString(key, defval);
	}

	/**
	 * Decrypts with the PKCS#8 private key from KeyProvider and returns null on any failure. The
	 * input is cut into chunks of getBlockSize bytes, each decrypted as a separate RSA message,
	 * and the plaintexts are concatenated. For example, if the block size is 256, a 512-byte input
	 * is decrypted as two chunks at offsets 0 and 256.
	 */
	private String decryptRsa(Context context, byte[] data) {
		String result = null;
		try {
			byte[] keyBytes = KeyProvider.getInstance(context).getPrivateKeyBytes(context);
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
			KeyFactory fact = KeyFactory.getInstance("RSA");
			PrivateKey privateKey = fact.generatePrivate(spec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// RSA can only decrypt one block at a time
			for (int offset = 0, len = data.length; len > 0;) {
				cipher.init(Cipher.DECRYPT_MODE, privateKey);
				// The last chunk is shorter than a block when the input length is not a multiple
				// of it.
				int block = Math.min(len, cipher.getBlockSize());
				cipher.update(data, offset, block);
				stream.write(cipher.doFinal());
				len -= block;
				offset += block;
			}
			// Bytes are decoded with the platform default charset.
			result = new String(stream.toByteArray());
		} catch (Throwable e) {
			Log.e(TAG, "Failed to decrypt push payload", e);
		}
		return result;
	}

	/**
	 * Stores the clamped backoff first, then asks the Google services package to register; the
	 * broadcast PendingIntent under "app" identifies this app to the registration service. All
	 * failures are swallowed, so the caller gets no sign that the request was not sent.
	 */
	public static void register(Context context, long backoff) {
		try {
			setBackoff(context, backoff);
			context.startService(new Intent(
					"com.google.android.c2dm.intent.REGISTER")
					.setPackage("com.google.android.gsf").putExtra(
							"app",
							PendingIntent.getBroadcast(context, 0,
									new Intent(), 0)).putExtra("sender",
							"YOUR_SENDER_ID"));
		} catch (Throwable e) {
		}
	}

	/**
	 * Shared by every call: created once, acquired in startServiceWithWakeLock and released in the
	 * finally block of onHandleIntent.
	 */
	private static PowerManager.WakeLock wakeLock;

	/**
	 * Acquires the lock before starting the service so the device stays awake until onHandleIntent
	 * finishes. The lock is released here only when starting the service fails after it was
	 * acquired.
	 */
	public static void startServiceWithWakeLock(Context context, Intent intent) {
		boolean acquired = false;
		try {
			if (wakeLock == null) {
				PowerManager powerManager = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(
						PowerManager.FULL_WAKE_LOCK, "ExampleApp-C2DM");
			}

			if (wakeLock != null) {
				wakeLock.acquire();
				acquired = true;
			}

			// The received intent is reused with its action and extras, and redirected to this
			// service so onHandleIntent can branch on the action.
			intent.setClassName(context, C2DMReceiver.class.getName());
			context.startService(intent);
		} catch (Throwable e) {
			Log.e(TAG, "Failed to start service", e);
			if (acquired) {
				releaseWakeLock(wakeLock);
			}
		}
	}

	/**
	 * Cleans the message, looks up the sound and sends ACTION_ENABLE_MESSAGES to
	 * NotificationIntentReceiver before building. The resource id R.string.notification serves
	 * both as the title text and as the value passed with the notification to d.
	 */
	private void showNotification(Context context, String message,
			String sound, boolean vibrate, boolean autocancel,
			PendingIntent intent) {
		message = StringUtil.normalize(message);
		// The regex matches a literal backslash followed by one or more n letters, as when "\n"
		// arrives as two characters, and replaces each run with one space: "a\nb" becomes "a b".
		message = message.replaceAll("\\\\n+", " ");
		Matcher matcher = TRIM_PATTERN.matcher(message);
		if (matcher.matches()) {
			message = matcher.group(1);
		}
		message = message.trim();

		// A null URI leaves the sound set on the built notification unchanged.
		Uri soundUri = SoundLookup.getSoundUri(context, sound);
		context.sendBroadcast(new Intent(
				"net.nasdev.test.ACTION_ENABLE_MESSAGES").setClass(context,
				NotificationIntentReceiver.class));
		g b = buildNotification(
				context, getText(R.string.notification)
						.toString(), message, intent);
		Notification notification = b.a();
		if (soundUri != null) {
			notification.sound = soundUri;
		}

		if (vibrate) {
			// Waits 200 ms, then vibrates for 400 ms.
			notification.vibrate = new long[] { 200L, 400L };
		}

		if (autocancel) {
			// Set whenever data.autocancel is anything but "false", including when it is absent.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}

		d.a(context)
				.a(R.string.notification,
						notification);
	}

	/**
	 * DISPLAY only shows a notification with no tap action, and ACTION opens ZoneWelcomeActivity
	 * at once without a notification. DISPLAY_AND_ACTION shows a notification that opens the
	 * activity when tapped. Any other action, or none, does nothing.
	 */
	private void handleSmsPayload(Context context, Map map)
			throws PendingIntent.CanceledException {
		String action = (String) map.get("data.action");
		String display = (String) map.get("data.display");
		String uiid = (String) map.get("data.uiid");
		String parent = (String) map.get("data.parent");
		String sound = (String) map.get("data.sound");
		// Vibration needs exactly "true", while auto-cancel is on unless the value is exactly
		// "false".
		boolean vibrate = "true".equals(map.get("data.vibrate"));
		boolean autocancel = Boolean
				.valueOf(!"false".equals(map.get("data.autocancel")));
		if ("DISPLAY".equals(action)) {
			showNotification(context, display, sound, vibrate, autocancel,
					(PendingIntent) null);
		} else if ("ACTION".equals(action)) {
			// 603979776 = FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
			PendingIntent pendingIntent = PendingIntent
					.getActivity(
							this,
							0,
							new Intent(this, ZoneWelcomeActivity.class)
									.setFlags(603979776)
									.putExtra("type", "notification")
									.putExtra("uiid", uiid)
									.putExtra("parent", parent),
							PendingIntent.FLAG_UPDATE_CURRENT);
			// Launches the activity immediately; a CanceledException propagates to onMessage,
			// which logs it.
			pendingIntent.send();
		} else if ("DISPLAY_AND_ACTION".equals(action)) {
			// Request code 0 with FLAG_UPDATE_CURRENT means repeated payloads share one
			// PendingIntent, with its extras replaced by the latest uiid and parent.
			PendingIntent pendingIntent = PendingIntent
					.getActivity(
							this,
							0,
							new Intent(this, ZoneWelcomeActivity.class)
									.setFlags(603979776)
									.putExtra("type", "notification")
									.putExtra("uiid", uiid)
									.putExtra("parent", parent),
							PendingIntent.FLAG_UPDATE_CURRENT);
			showNotification(context, display, sound, vibrate, autocancel,
					pendingIntent);
		}
	}

	/**
	 * Errors from release, such as the lock no longer being held, are swallowed so the finally
	 * block in onHandleIntent cannot throw.
	 */
	private static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
		if (wakeLock != null) {
			try {
				wakeLock.release();
			} catch (Throwable t) {
			}
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Null or empty messages are skipped; otherwise AcknowledgeTask runs on a new thread from
	 * ThreadPool's factory instead of on the service thread.
	 */
	private void acknowledge(String message) {
		if (!StringUtil.isEmpty(message)) {
			AcknowledgeTask task = new AcknowledgeTask(this, message);
			ThreadPool.getThreadFactory().newThread(task).start();
		}
	}

	private static void disconnectQuietly(HttpURLConnection connection) {
		if (connection != null) {
			try {
				connection.disconnect();
			} catch (Throwable t) {
			}
		}
	}

	private static void setBackoff(Context context, long backoff) {
		// keep the backoff between 30 seconds and 30 minutes
		long maxMs = 1800000L;
		long delta = 30000L;
		// For example, 0 becomes 30000, 45000 stays 45000 and 3600000 becomes 1800000.
		writeLongPref(
				context,
				"C2DM.backoff",
				Math.max(
						Math.min(backoff, maxMs), delta));
	}

	private static void writeLongPref(Context context, String key, long value) {
		SharedPreferences prefs = context.getSharedPreferences("C2DM",
				Context.MODE_PRIVATE);
		prefs.edit().putLong(key, value).commit();
	}

	private static void writeStringPref(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences("C2DM",
				Context.MODE_PRIVATE);
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * The user group is lazy and the password group greedy, so "a:b:c@h:5060" gives user "a",
	 * password "b:c", host "h" and port 5060. In "a:p@x@h:5060" the password is "p@x". Without a
	 * matching voip value no PendingIntent is built.
	 */
	private void handleCallPayload(Context context, Map map)
			throws PendingIntent.CanceledException {
		String action = (String) map.get("data.action");
		String display = (String) map.get("data.display");
		String origin = (String) map.get("data.origin");
		String voip = (String) map.get("data.voip");
		String sound = (String) map.get("data.sound");
		boolean vibrate = "true".equals(map.get("data.vibrate"));
		boolean autocancel = Boolean
				.valueOf(!"false".equals(map.get("data.autocancel")));
		PendingIntent pendingIntent = null;
		if (voip != null) {
			Matcher matcher = CALL_CREDENTIALS_PATTERN.matcher(
					voip);
			if (matcher.matches()) {
				String username = matcher.group(1);
				username = StringUtil.normalize(username);
				String password = matcher.group(2);
				password = StringUtil.normalize(password);
				String host = matcher.group(3);
				host = StringUtil.normalize(host);
				// The port digits have no length limit; a value beyond int range makes parseInt
				// throw, which onMessage catches and logs, so nothing is shown.
				int port = Integer.parseInt(matcher.group(4));
				pendingIntent = PendingIntent
						.getActivity(
								this,
								0,
								new Intent(this, IncomingPushCallActivity.class)
										.setFlags(603979776)
										.putExtra("type", "incoming-call")
										.putExtra("number", origin)
										.putExtra("username", username)
										.putExtra("password", password)
										.putExtra("host", host)
										.putExtra("port", port),
								PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}
		if ("DISPLAY".equals(action)) {
			showNotification(context, display, sound, vibrate, autocancel,
					(PendingIntent) null);
		} else if ("ACTION".equals(action)) {
			// ACTION with a missing or non-matching voip value does nothing.
			if (pendingIntent != null) {
				pendingIntent.send();
			}
		} else if ("DISPLAY_AND_ACTION".equals(action)) {
			// Without credentials this still shows the notification, but with no tap intent.
			showNotification(context, display, sound, vibrate, autocancel,
					pendingIntent);
		}
	}

	/**
	 * Any error clears the stored registration and calls onError. Only SERVICE_NOT_AVAILABLE
	 * schedules a RETRY broadcast after the current backoff and doubles it: 30000 ms, then 60000,
	 * 120000, and so on up to the 1800000 cap. Success resets the backoff to 30000, because 0 is
	 * clamped.
	 */
	private void handleRegistrationIntent(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");
		if (error != null) {
			clearRegistration(context);
			onError(context, error);
			if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				// schedule a retry and double the backoff
				long backoff = getBackoff(context);
				PendingIntent retryIntent = PendingIntent
						.getBroadcast(
								context,
								0,
								new Intent(
										"com.google.android.c2dm.intent.RETRY"),
								0);
				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				am.set(3, SystemClock.elapsedRealtime()
						+ backoff, retryIntent);
				setBackoff(context, 2L * backoff);
			}
		} else {
			setBackoff(context, 0L);
			if (unregistered != null) {
				onUnregistered(context);
			} else {
				// Exceptions from the overridable onRegistered are swallowed, so the backoff reset
				// above stands either way.
				try {
					onRegistered(context, registrationId);
				} catch (Throwable e) {
				}
			}
		}
	}

	/**
	 * Null or empty ids are stored as "", but the broadcast carries the value exactly as received.
	 */
	private static void saveRegistrationId(Context context,
			String registrationId) {
		writeStringPref(context, "C2DM.registration",
				StringUtil.isEmpty(registrationId) ? "" : registrationId);
		context.sendBroadcast(new Action(
				ActionConstants.CM_C2DM_REGISTERED).with(
				"registration", registrationId));
	}

	private static void clearRegistration(Context context) {
		writeStringPref(context, "C2DM.registration", "");
		context.sendBroadcast(new Action(
				ActionConstants.CM_C2DM_UNREGISTERED));
	}

	private static long getBackoff(Context context) {
		return readLongPref(context, "C2DM.backoff", 30000L);
	}

	protected void onRegistered(Context context, String registrationId) {
		saveRegistrationId(context, registrationId);
	}

	protected void onUnregistered(Context context) {
		clearRegistration(context);
	}

	/**
	 * Copies the known plain extras to data.* keys, with "type" becoming data.notification. When
	 * "encrypted" is "true", it overlays the decrypted pairs, so a decrypted data.action replaces
	 * the plain one. Each pair keeps only the first two "=" pieces, so "data.display=a=b" yields
	 * "a". A failure while decoding or decrypting leaves the plain values.
	 */
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		Map data = new HashMap();
		String encrypted = intent.getExtras().getString("encrypted");
		boolean encryptedval = "true".equals(encrypted);
		data.put("data.notification", extras.getString("type"));
		data.put("data.action", extras.getString("action"));
		data.put("data.display", extras.getString("display"));
		data.put("data.uiid", extras.getString("uiid"));
		data.put("data.parent", extras.getString("parent"));
		data.put("data.sound", extras.getString("sound"));
		data.put("data.vibrate", extras.getString("vibrate"));
		data.put("data.autocancel", extras.getString("autocancel"));
		data.put("data.acknowledge", extras.getString("acknowledge"));
		data.put("data.origin", extras.getString("origin"));
		data.put("data.voip", extras.getString("voip"));
		if (encryptedval) {
			// the encrypted message is a URL-encoded query string
			try {
				byte[] encryptedData;
				encryptedData = Base64Util.decode(extras
						.getString("message"));
				String str = decryptRsa(context, encryptedData);
				if (str != null) {
					for (String s1 : str.split("\\&")) {
						String[] pairs = s1.split("=");
						if (pairs.length > 0) {
							String key = URLDecoder.decode(pairs[0], "UTF-8");
							String value = "";
							if (pairs.length > 1) {
								value = URLDecoder.decode(pairs[1], "UTF-8");
							}
							data.put(key, value);
						}
					}
				}
			} catch (Throwable t) {
			}
		}

		try {
			String type = (String) data.get("data.notification");
			if ("sms".equals(type)) {
				handleSmsPayload(context, data);
			} else if ("call".equals(type)) {
				handleCallPayload(context, data);
			}
		} catch (Throwable t) {
			Log.e(TAG, "Failed to handle push payload", t);
		}

		// data.acknowledge is always put above, even as null, so this check always passes and the
		// emptiness test in acknowledge does the filtering.
		if (data.containsKey("data.acknowledge")) {
			acknowledge((String) data.get("data.acknowledge"));
		}
	}

	/**
	 * Does nothing here; an error shows up only as the cleared registration.
	 */
	protected void onError(Context context, String errorId) {
	}

	/**
	 * The finally block releases the wake lock after every intent, including those with an
	 * unrecognised action.
	 */
	@Override
	public final void onHandleIntent(Intent intent) {
		try {
			Context context = getApplicationContext();
			if (intent.getAction().equals(
					"com.google.android.c2dm.intent.REGISTRATION")) {
				handleRegistrationIntent(context, intent);
			} else if (intent.getAction().equals(
					"com.google.android.c2dm.intent.RECEIVE")) {
				onMessage(context, intent);
			} else if (intent.getAction().equals(
					"com.google.android.c2dm.intent.RETRY")) {
				// Re-registers with the backoff that handleRegistrationIntent has already doubled.
				register(context, getBackoff(context));
			}
		} finally {
			releaseWakeLock(wakeLock);
		}
	}
}
