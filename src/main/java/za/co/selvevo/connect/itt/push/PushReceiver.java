/*
 * Passes C2DM registration, message and retry broadcasts to C2DMReceiver through
 * startServiceWithWakeLock and sets the broadcast result; other actions are ignored.
 */
package za.co.selvevo.connect.itt.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = PushReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// equals is called on the constant, so a null action just falls through all three
		// branches.
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent
				.getAction())) {
			C2DMReceiver.startServiceWithWakeLock(context, intent);
			// The result is set after the service start is requested, with no data or extras.
			setResult(-1, null, null);
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent
				.getAction())) {
			C2DMReceiver.startServiceWithWakeLock(context, intent);
			setResult(-1, null, null);
		} else if ("com.google.android.c2dm.intent.RETRY".equals(intent
				.getAction())) {
			C2DMReceiver.startServiceWithWakeLock(context, intent);
			setResult(-1, null, null);
		}
	}
}
