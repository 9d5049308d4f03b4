/*
 * Listener attached to each incoming call in AndroidSip.onReceive. When the call ends, it reports
 * the call info captured on arrival through onCallConnected.
 */
package za.co.selvevo.connect.sip;

import android.net.sip.SipAudioCall;

final class CallEndedListener extends SipAudioCall.Listener {

	final AndroidSip owner; 
	final SimpleCallInfo info;

	CallEndedListener(AndroidSip owner, SimpleCallInfo info){

		this.owner = owner;
		this.info = info;
	}

	@Override
	public void onCallEnded(SipAudioCall call) {
		owner.callback.onCallConnected(owner, this.info);
	}
}
