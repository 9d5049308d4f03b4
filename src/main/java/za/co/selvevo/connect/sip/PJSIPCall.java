/*
 * CallParty for the native engine, holding a call id and the peer number taken from a SIP URI.
 * getNumber returns the call id, which PJSIP parses as an integer, and getName returns the peer.
 */
package za.co.selvevo.connect.sip;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.call.CallParty;

public class PJSIPCall implements CallParty {

	private static final String TAG = PJSIPCall.class.getSimpleName();
	/**
	 * Lazy match between "sip:" and the first "@", for example "sip:1234@host" gives "1234".
	 */
	private static final Pattern SIP_NUMBER_PATTERN = Pattern.compile("sip:(.*?)@");

	String callId;

	private String peerNumber;

	public PJSIPCall() {
		// blank call
	}

	public PJSIPCall(int callId, String remoteUri) {
		this(String.valueOf(callId), remoteUri);
	}

	private PJSIPCall(String callId, String remoteUri) {
		this.callId = callId;
		// A null URI gives the placeholder, and a URI with no match is kept whole as the name.
		peerNumber = (remoteUri == null) ? "*** UNKNOWN ***" : remoteUri;

		if (remoteUri != null) {
			Matcher matcher = SIP_NUMBER_PATTERN.matcher(remoteUri);
			if (matcher.find()) {

				peerNumber = matcher.group(1); // number as specified in uri
			}
		}
	}

	@Override
	public final String getNumber() {
		return callId;
	}

	@Override
	public final String getName() {
		return (peerNumber == null) ? "*** UNKNOWN ***" : peerNumber;
	}

	@Override
	public String toString() {
		return "SIP call [call-id:" + callId + "][number:" + getName() + "]";
	}
	
	/**
	 * Lets IncomingTask point the shared blank call at an incoming call id.
	 */
	public void setCallID(int callId){
		
		this.callId = String.valueOf(callId);
	}

}
