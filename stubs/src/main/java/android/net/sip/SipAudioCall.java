// Stands in for android.net.sip.SipAudioCall (gone from the API 35 jar). The call runs on the
// SipManager's call engine; the engine records and plays the audio itself.
package android.net.sip;

import android.content.Context;

public class SipAudioCall {
    final SipProfile local;
    Listener listener;
    SipSession session;
    boolean established;
    private boolean muted;

    public SipAudioCall(Context context, SipProfile localProfile) {
        this.local = localProfile;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The timeout is ignored here, as it is in answerCall, unlike Android, where it limits how
     * long the call may take.
     */
    public void makeCall(SipProfile peerProfile, SipSession session, int timeout) throws SipException {
        this.session = session;
        session.peer = peerProfile;
        session.manager.place(this, peerProfile.getUserName());
        if (session.party == null) {
            throw new SipException("Call to " + peerProfile.getUriString() + " failed");
        }
        if (session.listener != null) {
            session.listener.onCalling(session);
        }
    }

    public SipProfile getPeerProfile() {
        return session == null ? null : session.peer;
    }

    public void answerCall(int timeout) throws SipException {
        if (session == null || session.party == null) {
            throw new SipException("No call to answer");
        }
        established = true;
        session.manager.engine().answer2(session.party);
    }

    /** Audio is started by the engine when the call is answered. */
    public void startAudio() {
    }

    public void endCall() throws SipException {
        if (session == null || session.party == null) {
            throw new SipException("No call");
        }
        if (established || session.manager.outgoing == this) {
            session.manager.engine().hangUp(session.party);
        } else {
            session.manager.engine().reject(session.party);
        }
        session.party = null;
    }

    public void close() {
        try {
            if (session != null && session.party != null) {
                endCall();
            }
        } catch (SipException e) {
        }
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Only flips the flag; the engine's audio is not muted, unlike Android, where toggleMute
     * silences the microphone.
     */
    public void toggleMute() {
        muted = !muted;
    }

    public static class Listener {
        public void onCallEstablished(SipAudioCall call) {
        }

        public void onCallEnded(SipAudioCall call) {
        }
    }
}
