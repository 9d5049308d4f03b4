package za.co.selvevo.connect.sip;

import android.net.sip.SipSession;

/**
 * Session listener given to createSipSession in dial; onCalling reads the session's call id
 * without storing it.
 */
final class SessionListener extends SipSession.Listener {

	final AndroidSip owner;


	SessionListener(AndroidSip owner){

		this.owner = owner;

	}
	
	@Override
	public void onCalling(SipSession session) {
		
		session.getCallId();
	}
}
