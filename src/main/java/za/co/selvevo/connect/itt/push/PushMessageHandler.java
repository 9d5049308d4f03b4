/*
 * Turns an incoming push intent into a notification, a direct activity launch or both, and can
 * acknowledge it. handlePush first copies the intent extras into a map under "data."-prefixed
 * keys. For encrypted pushes, it decrypts the message with an RSA private key from the secure
 * store and lays the decrypted key/value pairs over that map. The notification type then picks the
 * sms or call path, the action picks display, launch or both, and buildActions turns the numbered
 * action entries into notification buttons. showNotification posts only while the application is
 * in the background, and the acknowledgement runs last through PushAckTask.
 */
package za.co.selvevo.connect.itt.push;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import fnb.cache.SecureStore;
import fnb.cache.SoundManager;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.gui.CallActivity;
import za.co.selvevo.connect.itt.gui.IncomingPushCallActivity;
import com.pelvinex.cbp.external.common.Base64;
import za.co.selvevo.connect.itt.util.ViewUtils;

final class PushMessageHandler {

	private static final String TAG = PushMessageHandler.class.getSimpleName();

	/**
	 * Captures everything from the first non-whitespace character to the end. The group is greedy
	 * and keeps trailing whitespace, which showNotification then removes with trim().
	 */
	private static final Pattern trimPattern = Pattern.compile("^\\s*(\\S.*)\\s*$", Pattern.MULTILINE | Pattern.DOTALL);
	/**
	 * Parses a VoIP string of the form user:password@host:port. The greedy groups split at the
	 * last '@' and the last ':', so "u:p@ss@h:5060" gives user "u", password "p@ss", host "h" and
	 * port 5060.
	 */
	private static final Pattern callPattern = Pattern.compile("(.*?):(.*)@(.*):(\\d+)");

	/*
	 * DECRYPT PUSH MESSAGE
	 */

	private static String decryptMessage(Context context, byte[] encryptedMessage) {
		// Stays null if loading the key, parsing it or any decryption step throws, since every
		// Throwable is swallowed below.
		String decryptedMessage = null;
		try {
			byte[] keyBytes = SecureStore.fromPreferences(context).loadKey(context);
			// The stored key bytes must be a PKCS#8-encoded RSA private key.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey key = keyFactory.generatePrivate(keySpec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
			ByteArrayOutputStream decryptedData = new ByteArrayOutputStream();
			// Decrypts the input in chunks of the cipher's block size and re-initialises the
			// cipher for each, so every chunk is an independent PKCS#1 block. With a block size of
			// 256, a 512-byte message is decrypted as two chunks whose plaintexts are
			// concatenated.
			int remainder = encryptedMessage.length, blockSize, offset = 0;
			while(remainder > 0) {
				cipher.init(Cipher.DECRYPT_MODE, key);
				blockSize = Math.min(remainder, cipher.getBlockSize());
				cipher.update(encryptedMessage, offset, blockSize);
				decryptedData.write(cipher.doFinal());
				offset += blockSize;
				remainder -= blockSize;
			}
			decryptedMessage = new String(decryptedData.toByteArray());
		} catch(Throwable t) {}
		return decryptedMessage;
	}

	/*
	 * BUILD ACTIONS FOR PUSH MESSAGE
	 */

	private static List<NotificationCompat.Action> buildActions(Context context, Map<String, String> pushMap, Class<? extends Activity> activityClass) {
		Map<String, String> push = pushMap;
		List<NotificationCompat.Action> actions = new ArrayList<NotificationCompat.Action>();
		// Actions are numbered from 1 up to this count, and each key carries its index as a
		// suffix, such as "data.action.text2" for the second.
		String actionCount = push.get("data.action.count");
		if (ViewUtils.isNotBlank(actionCount)) {
			try {
				// A non-numeric count, or any failure inside the loop, ends the loop but still
				// returns the actions built so far.
				int count = Integer.parseInt(actionCount);
				for (int i = 1; i <= count; i++) {
					String actionType = push.get("data.action.type" + i);
					Intent intent = null;
					String text = null;
					String iconId = null;
					String uiid = null;
					String parent = null;
					String value = null;
					int icon = 0;
					if ("UIID".equals(actionType)) {
						text = push.get("data.action.text" + i);
						uiid = push.get("data.action.uiid" + i);
						parent = push.get("data.action.parent" + i);
						iconId = push.get("data.action.iconid" + i);
						// UIID actions reopen the target activity, bringing an existing instance
						// to the top rather than stacking a new one, and carry the uiid and
						// parent.
						intent = new Intent(context, activityClass).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("type", "notification").putExtra("uiid", uiid).putExtra("parent", parent);
					} else if ("GSM".equals(actionType)) {
						text = push.get("data.action.text" + i);
						iconId = push.get("data.action.iconid" + i);
						value = push.get("data.action.value" + i);
						// GSM actions call the value as a phone number. On Android 6.0 and later
						// without the call permission they open CallActivity with the number;
						// otherwise they place the call directly with a tel: URI.
						if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								intent = new Intent(context, CallActivity.class);
								intent.putExtra("number", value);
							}
						} else {
							intent = new Intent(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:" + Uri.encode(value)));
						}
					}
					// Unrecognised or missing icon ids leave the icon at 0.
					if ("action.icon.phone".equals(iconId)) {
						icon = R.drawable.ic_action_call;
					} else if ("action.icon.view".equals(iconId)) {
						icon = R.drawable.ic_action_view;
					}
					// Actions without text are dropped, including any of an unknown type.
					if (ViewUtils.isNotBlank(text)) {
						// The request code comes from the low 28 bits of the nano clock. This
						// keeps it non-negative and makes it unlikely that two actions share a
						// code, which under FLAG_UPDATE_CURRENT would let one overwrite the
						// other's extras.
						PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (System.nanoTime() & 0x0FFFFFFF), intent, PendingIntent.FLAG_UPDATE_CURRENT);
						NotificationCompat.Action action = new NotificationCompat.Action(icon, text, pendingIntent);
						actions.add(action);
					}
				}
			} catch (Throwable t) {}
		}
		return actions;
	}

	/*
	 * HANDLE PUSH MESSAGE
	 */

	static void handlePush(Context context, Intent intent, Class<? extends Activity> activityClass) {
		Bundle bundle = intent.getExtras();
		Map<String, String> push = new HashMap<String, String>();
		// Only the exact text "true" marks the push as encrypted.
		boolean encrypted = "true".equals(bundle.getString("encrypted"));
		// Every field is stored even when absent, so missing extras become null values under their
		// "data." keys.
		push.put("data.notification", bundle.getString("type"));
		push.put("data.action", bundle.getString("action"));
		push.put("data.display", bundle.getString("display"));
		push.put("data.uiid", bundle.getString("uiid"));
		push.put("data.parent", bundle.getString("parent"));
		push.put("data.sound", bundle.getString("sound"));
		push.put("data.vibrate", bundle.getString("vibrate"));
		push.put("data.autocancel", bundle.getString("autocancel"));
		push.put("data.acknowledge", bundle.getString("acknowledge"));
		push.put("data.ack", bundle.getString("ack"));
		push.put("data.ack.req.parent", bundle.getString("ack.req.parent"));
		push.put("data.ack.req.type", bundle.getString("ack.req.type"));
		push.put("data.origin", bundle.getString("origin"));
		push.put("data.voip", bundle.getString("voip"));

		try {
			// If the count does not parse, no action entries are added and the push is handled
			// without buttons.
			String actionCount = bundle.getString("action.count");
			if (ViewUtils.isNotBlank(actionCount)) {
				int count = Integer.parseInt(actionCount);
				push.put("data.action.count", actionCount);
				for (int i = 1; i <= count; i++) {
					// Extras such as "action.2.text" are renamed to "data.action.text2", the form
					// buildActions reads; fields of other action types are not copied.
					String actionType = bundle.getString("action." + i + ".type");
					push.put("data.action.type" + i, actionType);
					if ("UIID".equals(actionType)) {
						push.put("data.action.text" + i, bundle.getString("action." + i + ".text"));
						push.put("data.action.iconid" + i, bundle.getString("action." + i + ".iconid"));
						push.put("data.action.uiid" + i, bundle.getString("action." + i + ".uiid"));
						push.put("data.action.parent" + i, bundle.getString("action." + i + ".parent"));
					} else if ("GSM".equals(actionType)) {
						push.put("data.action.text" + i, bundle.getString("action." + i + ".text"));
						push.put("data.action.iconid" + i, bundle.getString("action." + i + ".iconid"));
						push.put("data.action.value" + i, bundle.getString("action." + i + ".value"));
					}
				}
			}
		} catch (Throwable t) {}

		if (encrypted) {
			try {
				String encryptedMessage = bundle.getString("message");
				byte[] encryptedBytes = Base64.decode(encryptedMessage);
				String decryptedMessage = decryptMessage(context, encryptedBytes);
				if (decryptedMessage != null) {
					// The plaintext is an '&'-separated list of URL-encoded key=value pairs whose
					// keys replace map entries directly. For example, "data.display=Hi%20there"
					// sets the displayed text to "Hi there". A part without '=' stores an empty
					// value.
					String[] parts = decryptedMessage.split("\\&");
					for (String part : parts) {
						String[] kv = part.split("=");
						if (kv.length > 0) {
							String key = URLDecoder.decode(kv[0], "UTF-8");
							String value = "";
							if (kv.length > 1) {
								value = URLDecoder.decode(kv[1], "UTF-8");
							}
							push.put(key, value);
						}
					}
				}
			} catch (Throwable t) {}
		}

		try {
			// Only "NO_ACTION" skips dispatch; an absent or unrecognised action passes this check
			// but matches none of the branches below.
			boolean hasAction = !"NO_ACTION".equals(push.get("data.action"));
			if (hasAction) {
				String pushType = push.get("data.notification");
				if("sms".equals(pushType)) {
					String action = push.get("data.action");
					String display = push.get("data.display");
					String uiid = push.get("data.uiid");
					String parent = push.get("data.parent");
					String soundName = push.get("data.sound");
					// Vibration is on only for the exact text "true", while auto-cancel stays on
					// unless the text is exactly "false".
					boolean vibrate = "true".equals(push.get("data.vibrate"));
					boolean autocancel = !"false".equals(push.get("data.autocancel"));
					if ("DISPLAY".equals(action)) {
						// A display-only notification has no content intent, so tapping its body
						// opens nothing; its action buttons still work.
						showNotification(context, display, soundName, vibrate, autocancel, null, buildActions(context, push, activityClass));
					} else if ("ACTION".equals(action)) {
						// ACTION opens the target activity at once without showing anything.
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, activityClass).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("type", "notification").putExtra("uiid", uiid).putExtra("parent", parent), PendingIntent.FLAG_UPDATE_CURRENT);
						pendingIntent.send();
					} else if ("DISPLAY_AND_ACTION".equals(action)) {
						PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (System.nanoTime() & 0x0FFFFFFF), new Intent(context, activityClass).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("type", "notification").putExtra("uiid", uiid).putExtra("parent", parent), PendingIntent.FLAG_UPDATE_CURRENT);
						showNotification(context, display, soundName, vibrate, autocancel, pendingIntent, buildActions(context, push, activityClass));
					}
				} else if("call".equals(pushType)) {
					String action = push.get("data.action");
					String display = push.get("data.display");
					String origin = push.get("data.origin");
					String voip = push.get("data.voip");
					String soundName = push.get("data.sound");
					boolean vibrate = "true".equals(push.get("data.vibrate"));
					boolean autocancel = !"false".equals(push.get("data.autocancel"));
					PendingIntent pendingIntent = null;
					// The call path launches IncomingPushCallActivity only when the voip field
					// matches callPattern; otherwise the intent stays null.
					if(voip!=null){
						Matcher matcher = callPattern.matcher(voip);
						if(matcher.matches()) {
							String username = ViewUtils.nullToEmpty(matcher.group(1));
							String password = ViewUtils.nullToEmpty(matcher.group(2));
							String host = ViewUtils.nullToEmpty(matcher.group(3));
							int port = Integer.parseInt(matcher.group(4));
							pendingIntent = PendingIntent.getActivity(context, (int) (System.nanoTime() & 0x0FFFFFFF), new Intent(context, IncomingPushCallActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("type", "incoming-call").putExtra("number", origin).putExtra("username", username).putExtra("password", password).putExtra("host", host).putExtra("port", port), PendingIntent.FLAG_UPDATE_CURRENT);
						}
					}
					if ("DISPLAY".equals(action)) {
						showNotification(context, display, soundName, vibrate, autocancel, null, buildActions(context, push, activityClass));
					} else if ("ACTION".equals(action)) {
						// Without a parsed voip field, a call push with ACTION does nothing.
						if(pendingIntent!=null) {
							pendingIntent.send();
						}
					} else if ("DISPLAY_AND_ACTION".equals(action)) {
						// With an unparsed voip field, this shows the notification without a
						// content intent.
						showNotification(context, display, soundName, vibrate, autocancel, pendingIntent, buildActions(context, push, activityClass));
					}
				}
			}
		} catch (Throwable t) {
			// Any failure in dispatch is only logged, and the acknowledgement below still runs.
			Log.e(TAG, "Failed to handle push message", t);
		}

		if (push.containsKey("data.ack")) {
			String ack = push.get("data.ack");
			// Sent only when the value parses as true, ignoring case. It uses the ack.req parent
			// and type rather than the push's own parent.
			if (!ViewUtils.isBlankOrNull(ack) && Boolean.parseBoolean(ack)) {
				String ackParent = push.get("data.ack.req.parent");
				String ackType = push.get("data.ack.req.type");
				PushAckTask pushAckTask = new PushAckTask(context, ackParent, ackType);
				// From Honeycomb on, execute() runs tasks one at a time, so the thread pool lets
				// the acknowledgement run alongside other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					pushAckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					pushAckTask.execute();
				}
			}
		}

	}

	/*
	 * SHOW NOTIFICATION
	 */

	private static void showNotification(Context context, String display, String soundName, boolean vibrate, boolean autocancel, PendingIntent pendingIntent, List<NotificationCompat.Action> actions) {
		// Nothing is posted while the application is in the foreground.
		if (!((FNBApp) context.getApplicationContext()).foreground) {
			// The regex matches a literal backslash followed by one or more 'n' characters.
			// Escaped line breaks written as text, as in "a\nb", therefore become single spaces.
			display = ViewUtils.nullToEmpty(display).replaceAll("\\\\n+", " ");
			Matcher trimMatcher = trimPattern.matcher(display);
			if (trimMatcher.matches()) {
				display = trimMatcher.group(1);
			}
			display = display.trim();
			Uri soundUri = SoundManager.resolveSoundUri(context, soundName);
			String notification = context.getText(R.string.notification).toString();
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).setContentTitle(notification).setContentText(display).setSmallIcon(R.drawable.offline);
			notificationBuilder.setColor(ContextCompat.getColor(context, R.color.teal));
			notificationBuilder.setTicker(display);
			notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
			NotificationCompat.BigTextStyle bs = new NotificationCompat.BigTextStyle().bigText(display);
			notificationBuilder.setStyle(bs);
			if(actions!=null){
				for(NotificationCompat.Action action : actions) {
					notificationBuilder.addAction(action);
				}
			}
			notificationBuilder.setContentIntent(pendingIntent);
			Notification notification2 = notificationBuilder.build();
			if (soundUri != null) {
				notification2.sound = soundUri;
			}
			if (vibrate) {
				// Waits 200 ms, then vibrates for 400 ms.
				notification2.vibrate = new long[] { 200L, 400L };
			}
			if (autocancel) {
				notification2.flags |= Notification.FLAG_AUTO_CANCEL;
				
			}
			NotificationManagerCompat nm = NotificationManagerCompat.from(context);
			// A fresh id per call gives each push its own notification instead of replacing the
			// previous one.
			int id = (int) (System.nanoTime() & 0x0FFFFFFF);
			nm.notify(id, notification2);
		}
	}

}
