package za.co.selvevo.connect.sip;

import android.net.sip.SipRegistrationListener;

/**
 * Registration callbacks for AndroidSip. Only success is acted on: it sets owner.registered to
 * true, while registering and failure leave the flag unchanged.
 */
final class RegistrationListener implements SipRegistrationListener {

	final AndroidSip owner;

	RegistrationListener(AndroidSip owner){

		this.owner = owner;
	}
	
	@Override
	public void onRegistering(String localProfileUri) {

	}

	@Override
	public void onRegistrationDone(String localProfileUri, long expiryTime) {

		this.owner.registered = true;
	}

	@Override
	public void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage) {

	}

}
