/*
 * Drives calls through a native SIP library loaded in the static block, exposing it as a
 * CallController. Commands go from the public methods into synchronized native methods that take
 * integer call ids. Events come back through the synchronized event methods; each queues a task on
 * a one-thread executor, which forwards it to the CallListener. The shared currentCall holds the
 * id that answer2, hangUp and sendDtmf act on, and IncomingTask sets it. shutdown calls stop and
 * then shuts the executor down.
 */
package za.co.selvevo.connect.sip;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.call.CallController;
import app.call.CallListener;
import app.call.CallParty;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class PJSIP implements CallController {

	private static final String TAG = PJSIP.class.getSimpleName();

	final CallListener callback;
	private final AudioManager audioManager;
	/**
	 * Last non-null registration status, written by RegStatusTask on the executor thread.
	 */
	public String regStatus = "";

	/**
	 * Shared call object; dial passes it to call, IncomingTask sets its id, and answer2, hangUp
	 * and sendDtmf parse its callId as an integer.
	 */
	final PJSIPCall currentCall = new PJSIPCall();

	/**
	 * Tasks therefore reach the CallListener one at a time, in the order the event methods queued
	 * them; submitting after shutdown throws RejectedExecutionException.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(1); // limit to 1 background thread

	private boolean audioEnabled = true;
	/**
	 * Codec, echo settings, micGain and jitterBuffer are read in startSession and passed to start.
	 */
	private Codec codec = defaultCodec;
	private boolean echoEnabled = true;
	private EchoMode echoMode = defaultEchoMode;
	private int micGain = 0;
	private int jitterBuffer = 200;
	private int callTimeoutMs = 15 * 1000; // 15 seconds

	private boolean idleCheck = false;
	/**
	 * transfer divides this by 500, giving 60 for the 30 000 default.
	 */
	private long idleTimeoutMs = 30 * 1000; // 30 seconds

	private String domainSuffix = "";

	private final String server;
	private final int port;
	private final String username;
	private final String password;

	static {
		// Load or initialise failure is only logged, so later native calls throw
		// UnsatisfiedLinkError.
		try {

			System.loadLibrary("sip-opensl");
			PJSIP.initialise();

		} catch (Throwable e) {
			Log.e(TAG, "Native library failed to load or initialise", e);
		}
	}

	public PJSIP(final Context context, final String baseDomain, final int port, final String username, final String password, final CallListener callback) {
		this.server = ViewUtils.nullToEmpty(baseDomain);
		this.port = port;
		this.username = ViewUtils.nullToEmpty(username);
		this.password = ViewUtils.nullToEmpty(password);
		this.callback = callback;

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public final int startSession(Context context, boolean verbose, int maxCallDuration) {
		int success = -1;

		// On this one device model, echo cancellation is turned off and micGain is set to 200
		// before start reads them. The fields stay changed for later startSession calls on this
		// instance.
		if ("samsung".equalsIgnoreCase(Build.MANUFACTURER) && "GT-S5300".equalsIgnoreCase(Build.MODEL)) {
			// Galaxy Pop override.
			echoEnabled = false;
			micGain = 200;
		}

		// start gets the codec's sdpName, a null proxy, and echoMode.value as aecTail. Results -1,
		// 4, 5, 6 and 7 are returned unchanged without registering, and any other result goes on
		// to registration.
		switch (start(port, codec.sdpName, null, echoEnabled, echoMode.value, micGain, jitterBuffer)) {
		case -1:
			success = -1;
			break;
		case 4:
			success = 4;
			break;
		case 5:
			success = 5;
			break;
		case 6:
			success = 6;
			break;
		case 7:
			success = 7;
			break;
		default:
			// registration part..
			success = 0;
			// With user 100 and server S, the id is sip:100@S and the host is sip:S plus
			// domainSuffix; verbose is passed as the suspend argument. Any non-zero result makes
			// the session return -1.
			if (register("sip:" + username + "@" + server, "sip:" + server + domainSuffix, username, password, verbose) != 0) {
				success = -1;
			}
			break;
		}

		return success;
	}

	@Override
	public void setCodec(int codec) {

	}

	@Override
	public void shutdown(Context context) {
		// Errors from stop are swallowed so the executor is still shut down.
		try{
			stop();
		}catch(Throwable e2){

		}
		executor.shutdown();

	}

	@Override
	public CallParty dial(String number) {
		// For example, number 200 gives sip:200@ followed by the server and domainSuffix. The
		// native result is ignored, and the shared currentCall is returned for every dial.
		call("sip:" + number + "@" + server + domainSuffix, currentCall);
		return currentCall;
	}

	@Override
	public void answer2(CallParty call) {
		// The passed party is ignored; the id comes from currentCall, parsed as an integer, and
		// the native result is not acted on.
		final Integer callId = Integer.valueOf(currentCall.callId);
		if (callId != null && answer(callId) != 0)
			return ;
		return;

	}

	@Override
	public void hangUp(CallParty call) {
		final Integer callId = Integer.valueOf(currentCall.callId);
		if (callId != null && hangup(callId) != 0)
			return ;
		return ;
	}

	@Override
	public void reject(CallParty call) {
		// Uses the party's getNumber, which for PJSIPCall is the call id, or currentCall's id when
		// call is null. onCallConnected is reported with the passed party only when hangup returns
		// 0.
		final Integer callId = Integer.valueOf(call != null ? call.getNumber() : currentCall.callId);
		if (callId == null || hangup(callId) == 0)
			callback.onCallConnected(this, call);
		return ;
	}

	@Override
	public void hold() {
		// Result of deregister is not acted on.
		if (deregister() != 0) {
			return;
		}
	}

	@Override
	public void resume() {
		// Pings sip: plus the server; the result is not acted on.
		if (ping("sip:" + server) != 0) {
			return;
		}
	}

	@Override
	public void transfer(String callId) {
		// Only when idleCheck is set, idle is queried with this count as maxTime, and a status of
		// 1 hangs up the parsed callId. onTerminated is reported whenever callback is non-null.
		int idleTimeoutStatuses = (int) (idleTimeoutMs / 500);
		if (idleCheck) {
			// idle check
			int status = idle(Integer.parseInt(callId), idleTimeoutStatuses);
			if (idleTimeoutStatuses > 0) {
				if (status == 1) {
					hangup(Integer.parseInt(callId));
				}
			}
		}

		if(this.callback!=null){

			callback.onTerminated();
		}
	}

	@Override
	public void sendDtmf(CallParty call, String string) {
		final Integer callId = Integer.valueOf(currentCall.callId);
		if (callId != null && dtmf(callId, string) != 0)
			return ;
		return ;
	}

	@Override
	public void setMicGain(int gain) {
		boolean limitLevel = "SonyEricsson".equalsIgnoreCase(Build.MANUFACTURER) && "X10i".equalsIgnoreCase(Build.MODEL); // SonyEricsson X10
		int expectedGain = 6;
		double volumeMaxValue = 2.885390241d;

		if (limitLevel) {
			expectedGain = 5;
			volumeMaxValue = 2d;
		}
		// For example, gain 6 gives factor 1.0 and gain 0 about 0.125; on the limited model gain 5
		// gives 1.0 and gain 3 about 0.37.
		double dec = Math.exp((gain - expectedGain) / volumeMaxValue);
		mic((float) dec);
	}

	@Override
	public void setSpeakerGain(int gain) {
	}

	/* ************************* [operations] ***************************** */
	public synchronized void log(String message) {
	}
	
	/**
	 * Each event method below only queues a task and returns, so the caller does not wait for the
	 * CallListener.
	 */
	public synchronized void regstatusupdate(String status){
		
		executor.submit(new RegStatusTask(this, status));
	}	

	public synchronized void incoming(int place, String remoteUri) {
		executor.submit(new IncomingTask(this, place, remoteUri));
	}

	public synchronized void ringing(int place, String remoteUri) {
		// place and remoteUri are dropped; RingingTask only calls onReady.
		executor.submit(new RingingTask(this));
	}

	public synchronized void connected(int place, String remoteUri) {
		executor.submit(new ConnectedTask(this, place, remoteUri));
	}

	public synchronized void ping(long timeSent, long timeReturned) {
		// Arguments are swapped into LatencyTask's (now, then) order, so the result is
		// timeReturned minus timeSent.
		executor.submit(new LatencyTask(this, timeReturned, timeSent));
	}

	public synchronized void disconnected(int place, String remoteUri) {
		executor.submit(new DisconnectedTask(this, place, remoteUri));
	}

	private static final Codec defaultCodec = Codec.GSM;

	private static final EchoMode defaultEchoMode = EchoMode.PJMEDIA_ECHO_DEFAULT;




	/* ************************* [native methods] ***************************** */

	public native synchronized static void initialise();

	/**
	 * Synchronized on this instance, the same lock the event methods use; startSession and reject
	 * treat 0 as success.
	 */
	public native synchronized int start(int transportPort, String codec, String proxy, boolean aecEnabled, int aecTail, int micGain, int jitterBuffer);

	public native synchronized int stop();

	public native synchronized int register(String id, String host, String number, String password, boolean suspend);

	public native synchronized int call(String number, PJSIPCall sipCall);

	public native synchronized int answer(int place);

	public native synchronized int hangup(int place);

	public native synchronized int dtmf(int place, String digits);

	public native synchronized int mic(float gain);

	public native synchronized int deregister();

	public native synchronized int ping(String host);

	public native synchronized int idle(int place, int maxTime);

}
