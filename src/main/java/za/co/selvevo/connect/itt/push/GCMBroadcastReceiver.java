package za.co.selvevo.connect.itt.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages (com.google.android.c2dm.intent.RECEIVE) and hands each one, holding a wake
 * lock, to GCMIntentService, which releases it through completeWakefulIntent.
 */
public final class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		startWakefulService(context, intent.setComponent(new ComponentName(context, GCMIntentService.class)));
	}

}
