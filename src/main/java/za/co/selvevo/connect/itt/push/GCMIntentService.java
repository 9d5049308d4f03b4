/*
 * Handles each push intent on the service's worker thread, handing it to PushMessageHandler with
 * the welcome activity as target, then completes the wakeful intent so its wake lock is released.
 */
package za.co.selvevo.connect.itt.push;

import android.app.IntentService;
import android.content.Intent;

import za.co.selvevo.connect.itt.gui.ZoneWelcomeActivity;

public final class GCMIntentService extends IntentService {

	@SuppressWarnings("unused")
	private static final String TAG = GCMIntentService.class.getSimpleName();
	
	public GCMIntentService() {
		super(GCMIntentService.class.getSimpleName());
	}
	
	@Override
	protected final void onHandleIntent(Intent intent) {
		PushMessageHandler.handlePush(this, intent, ZoneWelcomeActivity.class);
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}
	
}
