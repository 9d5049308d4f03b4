// Stands in for android.net.sip.SipSession (gone from the API 35 jar): one call of a SipManager.
package android.net.sip;

import app.call.CallParty;

public final class SipSession {
    final SipManager manager;
    final Listener listener;
    CallParty party;
    String callId;
    SipProfile peer;

    SipSession(SipManager manager, Listener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public String getCallId() {
        return callId;
    }

    public SipProfile getPeerProfile() {
        return peer;
    }

    public static class Listener {
        public void onCalling(SipSession session) {
        }
    }
}
