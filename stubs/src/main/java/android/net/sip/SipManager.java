// Stands in for android.net.sip.SipManager (gone from the API 35 jar). There is no SIP stack on
// this host: the profile's registration and calls are carried by the app's own IAX2 engine
// (app.call.AsteriskCallController) to the server at the profile's host and port, which here is
// the call peer in stubs (callpeer.IaxPeer).
package android.net.sip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import app.call.AsteriskCallController;
import app.call.CallController;
import app.call.CallListener;
import app.call.CallParty;
import fnb.buffer.ConcurrentPacketQueue;

public class SipManager {
    public static final String EXTRA_CALL_ID = "android:sipCallID";
    public static final String EXTRA_OFFER_SD = "android:sipOfferSD";

    private final Context context;
    private final Map<String, SipRegistrationListener> registrationListeners = new HashMap<>();
    private final Map<String, SipSession> incoming = new HashMap<>();
    private AsteriskCallController engine;
    private SipProfile profile;
    private PendingIntent incomingCallIntent;
    SipAudioCall outgoing;
    private int nextCallId = 1;

    private SipManager(Context context) {
        this.context = context;
    }

    /**
     * Always returns a manager in this stub, unlike Android, which returns null when the device
     * does not support the SIP API.
     */
    public static SipManager newInstance(Context context) {
        return new SipManager(context);
    }

    public void setRegistrationListener(String localProfileUri, SipRegistrationListener listener) {
        registrationListeners.put(localProfileUri, listener);
    }

    public void open(SipProfile localProfile, PendingIntent incomingCallPendingIntent, SipRegistrationListener listener)
            throws SipException {
        if (listener != null) {
            setRegistrationListener(localProfile.getUriString(), listener);
        }
        profile = localProfile;
        incomingCallIntent = incomingCallPendingIntent;
        try {
            engine = new AsteriskCallController(localProfile.domain, localProfile.port, localProfile.userName,
                    localProfile.password, new ConcurrentPacketQueue(), 2, 5, 5, new Events());
        } catch (IllegalArgumentException e) {
            throw new SipException(e.getMessage());
        }
        SipRegistrationListener l = registrationListeners.get(localProfile.getUriString());
        if (l != null) {
            l.onRegistering(localProfile.getUriString());
        }
        engine.startSession(context, true, 15000);
    }

    /**
     * The URI argument is ignored: the single engine is shut down whatever profile is named,
     * whereas Android closes only the given profile.
     */
    public void close(String localProfileUri) throws SipException {
        if (engine != null) {
            engine.hold();
            engine.shutdown(context);
            engine = null;
        }
    }

    /**
     * The localProfile argument is ignored, and the session is tied to the one opened engine,
     * unlike Android, which builds the session for the given profile.
     */
    public SipSession createSipSession(SipProfile localProfile, SipSession.Listener listener) throws SipException {
        if (engine == null) {
            throw new SipException("Profile not open");
        }
        return new SipSession(this, listener);
    }

    public static boolean isIncomingCallIntent(Intent intent) {
        return intent != null && intent.getStringExtra(EXTRA_CALL_ID) != null && intent.hasExtra(EXTRA_OFFER_SD);
    }

    public static String getCallId(Intent intent) {
        return intent.getStringExtra(EXTRA_CALL_ID);
    }

    public SipSession getSessionFor(Intent intent) throws SipException {
        return incoming.get(getCallId(intent));
    }

    public SipAudioCall takeAudioCall(Intent intent, SipAudioCall.Listener listener) throws SipException {
        SipSession session = incoming.remove(getCallId(intent));
        if (session == null) {
            throw new SipException("No such call");
        }
        SipAudioCall call = new SipAudioCall(context, profile);
        call.session = session;
        call.setListener(listener);
        calls.put(session.party, call);
        return call;
    }

    CallController engine() {
        return engine;
    }

    void place(SipAudioCall call, String number) {
        outgoing = call;
        CallParty party = engine == null ? null : engine.dial(number);
        call.session.party = party;
        call.session.callId = party == null ? null : String.valueOf(nextCallId++);
        if (party != null) {
            calls.put(party, call);
        }
    }

    private final Map<CallParty, SipAudioCall> calls = new HashMap<>();

    /** Turns the engine's events into this API's callbacks. */
    private final class Events implements CallListener {
        public void onReady() {
        }

        /**
         * Every status change is reported as a registration failure, and onRegistrationDone is
         * never called, unlike Android, which calls onRegistrationDone when registration succeeds.
         */
        public void onStatusChanged(int statusCode) {
            SipRegistrationListener l = registrationListeners.get(profile.getUriString());
            if (l != null) {
                l.onRegistrationFailed(profile.getUriString(), statusCode, "Registration refused");
            }
        }

        public void onCallStarted(CallController controller, CallParty party) {
            SipSession session = new SipSession(SipManager.this, null);
            session.party = party;
            session.callId = String.valueOf(nextCallId++);
            session.peer = new SipProfile.Builder(party.getName(), profile.domain).build();
            incoming.put(session.callId, session);
            try {
                incomingCallIntent.send(context, 0,
                        new Intent().putExtra(EXTRA_CALL_ID, session.callId).putExtra(EXTRA_OFFER_SD, ""));
            } catch (PendingIntent.CanceledException e) {
                incoming.remove(session.callId);
            }
        }

        public void onHangup() {
            onCallConnected(engine, outgoing == null || outgoing.session == null ? null : outgoing.session.party);
        }

        public void onCallIncoming(CallController controller, CallParty party) {
            SipAudioCall call = calls.get(party);
            if (call != null && call == outgoing && !call.established) {
                call.established = true;
                if (call.listener != null) {
                    call.listener.onCallEstablished(call);
                }
            }
        }

        public void onRelease() {
        }

        public void onCallDialing(CallController controller, CallParty party) {
            onCallConnected(controller, party);
        }

        public void onCallConnected(CallController controller, CallParty party) {
            SipAudioCall call = party == null ? null : calls.remove(party);
            if (call != null) {
                if (call == outgoing) {
                    outgoing = null;
                }
                if (call.session != null) {
                    call.session.party = null;
                }
                if (call.listener != null) {
                    call.listener.onCallEnded(call);
                }
            }
        }

        public boolean isBusy() {
            return false;
        }

        public void onTerminated() {
        }
    }
}
