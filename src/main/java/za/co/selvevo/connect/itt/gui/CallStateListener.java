/*
 * Reacts to phone call state changes for a PushCallViewActivity. When the device goes off-hook,
 * the activity hangs up its own call; ringing and idle states are ignored.
 */
package za.co.selvevo.connect.itt.gui;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener
{
	final PushCallViewActivity activity;

	CallStateListener(final PushCallViewActivity a)
	{
		this.activity = a;
	}

	@Override
	public final void onCallStateChanged(final int state, final String incomingNumber)
	{
		switch (state)
		{
			case TelephonyManager.CALL_STATE_OFFHOOK:
				this.activity.hangUp();
			break;
		}
	}
}
