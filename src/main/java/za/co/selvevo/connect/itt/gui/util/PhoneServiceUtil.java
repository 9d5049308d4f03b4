/*
 * Manages recent dialled numbers and start or stop requests for PhoneService. Up to five numbers
 * are kept in the "phone" shared preferences under the DNIS1 to DNIS5 keys, with the most recent
 * first. saveRecentNumber reads the list through getRecentNumbers, reorders it and writes every
 * slot back. Start and stop send a one-shot PendingIntent whose "command" extra selects the
 * action.
 */
package za.co.selvevo.connect.itt.gui.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import za.co.selvevo.connect.itt.entity.ConnectNumber;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.voip.PhoneService;

public class PhoneServiceUtil {

	@SuppressWarnings("unused")
	private static final String TAG = PhoneServiceUtil.class.getSimpleName();
	/**
	 * The length of this array sets both how many numbers are read and the cap on the saved list.
	 */
	private static final String[] DNIS_KEYS = new String[] { "DNIS1", "DNIS2", "DNIS3", "DNIS4", "DNIS5" };

	public static final HashMap<String, Integer> codeMap = new ToneCodes();

	public static List<String> getRecentNumbers(final Activity context) {
		SharedPreferences preferences = context.getSharedPreferences("phone", 0);
		List<String> recents = new ArrayList<String>();
		// Slots are read in key order, and blank values or repeats are skipped, so the result
		// holds distinct numbers with the newest first.
		for (String key : DNIS_KEYS) {
			String dnis = preferences.getString(key, "");
			if (!ViewUtils.isBlankOrNull(dnis) && !recents.contains(dnis)) {
				recents.add(dnis);
			}
		}
		return recents;
	}

	public static void stopPhoneService(Context context) {
		Intent start = new Intent(context, PhoneService.class);
		// Any failure from send is swallowed, so stopService below still runs.
		start.putExtra("command", 101);
		try {
			PendingIntent.getService(context, 0, start, PendingIntent.FLAG_ONE_SHOT).send();
		} catch (Throwable e) {
		}
		context.stopService(new Intent(context, PhoneService.class));
	}

	public static void startPhoneService(Context context, ConnectNumber cn) {
		Intent start = new Intent(context, PhoneService.class);
		start.putExtra("command", 100);
		// The host, port, username and password come straight from the ConnectNumber fields, so cn
		// must not be null.
		start.putExtra("host", cn.ip);
		start.putExtra("port", cn.port);
		start.putExtra("username", cn.number);
		start.putExtra("password", cn.password);
		try {
			PendingIntent.getService(context, 0, start, PendingIntent.FLAG_ONE_SHOT).send();
		} catch (Throwable e) {
		}
	}

	public static void saveRecentNumber(ZoneActivity context, String dnis, ResultCallback2 callback) {
		if (!ViewUtils.isBlankOrNull(dnis)) {
			SharedPreferences.Editor editor = context.getSharedPreferences("phone", 0).edit();
			List<String> recents = getRecentNumbers(context);
			// Removing first and then inserting at index 0 moves a repeat to the front instead of
			// duplicating it. For example, with stored [A, B, C], saving B gives [B, A, C], writes
			// DNIS1 to DNIS3 and removes DNIS4 and DNIS5.
			recents.remove(dnis);
			recents.add(0, dnis);
			while (recents.size() > DNIS_KEYS.length) {
				recents.remove(recents.size() - 1);
			}
			int counter = 0;
			for (String key : DNIS_KEYS) {
				if (counter < recents.size()) {
					editor.putString(key, recents.get(counter));
					counter++;
				} else {
					editor.remove(key);
				}
			}
			editor.commit();
		}
		// The callback runs even when dnis is blank and nothing was saved.
		callback.accept(dnis);
	}
}
