/*
 * Implements CallController on the platform SIP stack, and also acts as the broadcast receiver for
 * incoming calls. startSession builds the local profile and opens it with a PendingIntent for the
 * incoming-call action. It then registers this object for that action, so onReceive takes each
 * incoming call. dial places outgoing calls that report through AudioCallListener, and onReceive
 * takes incoming calls that report through CallEndedListener. Both store the active call in
 * audioCall and callId, which answer2, hangUp and reject act on.
 */
package za.co.selvevo.connect.sip;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.net.sip.SipSession;

import app.call.CallController;
import app.call.CallListener;
import app.call.CallParty;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class AndroidSip extends BroadcastReceiver implements
CallController {

	private static final String TAG = AndroidSip.class.getSimpleName();

	private final Context context;
	private String domain;
	private int port;
	private String username;
	private String password;
	private SipManager sipManager;
	private SipProfile sipProfile;
	private SipAudioCall audioCall;
	/**
	 * callback, currentCall, callId and registered are package-visible or public so the listener
	 * classes can read and update them.
	 */
	CallListener callback;

	/**
	 * Rebuilt on answer and on call establishment from callId and the peer's user name.
	 */
	SimpleCallInfo currentCall;
	String callId = null;

	public boolean registered = false;
	private boolean receiverRegistered = false;

	private SipAudioCall.Listener audioListener = new AudioCallListener(this);
	private SipRegistrationListener registrationListener = new RegistrationListener(this);

	public AndroidSip(Context context, String domain, int port, String username, String password, CallListener callback) {
		this.context = context;
		this.domain = ViewUtils.nullToEmpty(domain);
		this.port = port;
		this.username = ViewUtils.nullToEmpty(username);
		this.password = ViewUtils.nullToEmpty(password);
		this.callback = callback;
	}	

	@Override
	public int startSession(final Context context, boolean verbose, int maxCallDuration) {
		try {
			// The manager is created once and reused, while the profile is rebuilt on each call
			// from the stored credentials.
			if (sipManager == null) {
				sipManager = SipManager.newInstance(context);
			}       
			SipProfile.Builder builder = new SipProfile.Builder(username, domain);
			builder.setPort(port);
			builder.setPassword(password);
			sipProfile = builder.build();

			// The registration outcome arrives at RegistrationListener, which sets registered on
			// success.
			sipManager.setRegistrationListener(sipProfile.getUriString(), registrationListener);

			Intent intent = new Intent("za.co.selvevo.connect.itt.FNBApp.INCOMING_CALL");
			// The broadcast this intent fires carries the incoming call and reaches onReceive
			// through the receiver registered below.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
			sipManager.open(sipProfile, pendingIntent, null);

			context.registerReceiver(this, new IntentFilter("za.co.selvevo.connect.itt.FNBApp.INCOMING_CALL"));
			// Set only after registerReceiver returns, so shutdown unregisters only a receiver
			// that is actually registered.
			receiverRegistered = true;


		} catch (Exception e) {
			// Any failure, including one from open or registerReceiver, yields -1, and success
			// yields 0. The registration result is reported separately through
			// registrationListener.
			return -1;
		}



		return 0;
	}

	@Override
	public void setCodec(int codec) {

	}


	@Override
	public void shutdown(Context context) {
		// Unregisters only when startSession registered this receiver; unregisterReceiver throws
		// otherwise.
		if (receiverRegistered) {
			context.unregisterReceiver(this);
			receiverRegistered = false;
		}
		if (sipManager != null) {
			try {
				if (sipProfile != null) {
					// close is keyed by the same profile URI used in open, and its errors are
					// ignored so shutdown completes.
					sipManager.close(sipProfile.getUriString());
				}
			} catch (Exception e) {
				// ignore that
			}
		}
	}

	@Override
	public CallParty dial(String number) {
		SimpleCallInfo callParty = null;
		SipAudioCall call = null;
		try {

			// For example, number 200 with domain D gives sip:200@D.
			String address = "sip:"+number+"@"+domain;
			SipProfile peerProfile = new SipProfile.Builder(address).build();

			call = new SipAudioCall(context, sipProfile);
			call.setListener(audioListener);

			SipSession session = sipManager.createSipSession(sipProfile, new SessionListener(this));
			if (session != null) {
				// 30 is the makeCall timeout in seconds, and the call's establishment and end go
				// to AudioCallListener.
				call.makeCall(peerProfile, session, 30);
				try
				{
					// Waits 100 ms before the session's call id is read; an interrupt only ends
					// the wait early.
					Thread.sleep(100);
				}
				catch(InterruptedException ex)
				{
				}
				callId = session.getCallId();
			}

			// Falls back to "0" when no id is set, so the SimpleCallInfo below gets a non-null id.
			if (callId == null) {
				callId = "0";
			}

			audioCall = call;

			// The name is the peer profile's user name, for example 200 for the address above.
			currentCall = new SimpleCallInfo(callId, call.getPeerProfile().getUserName());

			callParty = currentCall;

		} catch (Exception e) {
			// On failure the call is closed and null is returned, while audioCall and currentCall
			// keep their previous values.
			if (call != null) {
				call.close();
			}
		}
		return callParty;

	}

	@Override
	public void answer2(CallParty callParty) {

		if (audioCall != null) {
			try {
				// Answers the stored call, whether taken in onReceive or dialled, with a
				// 1000-second timeout, then reports it through onCallIncoming. SipException is
				// dropped.
				audioCall.answerCall(1000);
				audioCall.startAudio();

				currentCall = new SimpleCallInfo(callId, audioCall.getPeerProfile().getUserName());
				callback.onCallIncoming(this, currentCall);
			} catch (SipException e) {
			} 
		}

	}        

	@Override
	public void hangUp(CallParty callParty) {
		try {
			// Ends the active call and reports currentCall through onCallConnected; the passed
			// party is ignored.
			audioCall.endCall();
			callback.onCallConnected(this, currentCall);
		} catch (SipException e) {
		}
	}

	@Override
	public void reject(CallParty callParty) {
		try {
			// Ends the call without any callback here; for a call taken in onReceive,
			// CallEndedListener reports the end.
			audioCall.endCall();
		} catch (SipException e) {
		}

	}


	@Override
	public void hold() {

	}

	@Override
	public void resume() {
		// Reports the application's pendingDistance, cast to int, as the status value.
		callback.onStatusChanged((int)((FNBApp)context.getApplicationContext()).pendingDistance);		
	}


	@Override
	public void transfer(String callId) {

	}

	@Override
	public void sendDtmf(CallParty callParty, String string) {

	}

	@Override
	public void setMicGain(int micGain) {

	}

	@Override
	public void setSpeakerGain(int speakerGain) {

	}


	@Override
	public void onReceive(Context context, Intent intent) {
		SipAudioCall incomingCall = null;
		// Other broadcasts are ignored.
		if (SipManager.isIncomingCallIntent(intent)) {
			try {

				String callID = SipManager.getCallId(intent);

				SipSession session = sipManager.getSessionFor(intent);

				SipProfile profile = session.getPeerProfile();
				// Placeholder used when the peer has no profile or no user name.
				String callerIdentity = "*** UNKNOWN ***";
				if (profile != null && profile.getUserName() != null) {
					callerIdentity = profile.getUserName();
				}

				SimpleCallInfo info = new SimpleCallInfo(callID, callerIdentity);

				// CallEndedListener keeps this info, so the end is reported with the caller as it
				// was on arrival.
				incomingCall = sipManager.takeAudioCall(intent, new CallEndedListener(this, info));

				// audioCall and callId are set before the busy check so that reject(null) ends
				// this call.
				audioCall = incomingCall;
				callId = callID;
				if (callback.isBusy()) {
					reject(null);
				} else {
					callback.onCallStarted(this, info);
				}

			} catch (Exception e) {
				// On failure the taken call, if any, is closed and nothing is reported to the
				// callback.
				if (incomingCall != null) {

					incomingCall.close();
				}
			}
		}
	}
}
