/*
 * Call operations a client drives on its telephony backend: session start and shutdown, dialing,
 * answering, rejecting, hanging up, DTMF, codec choice and gain levels. AsteriskCallController
 * implements these over IAX.
 */
package app.call;

import android.content.Context;

public interface CallController {
    public abstract int startSession(Context paramContext, boolean paramBoolean, int index);

    public abstract CallParty dial(String phoneNo);

    public abstract void hold();

    public abstract void shutdown(Context ctx);

    public abstract void setCodec(int codecId);

    public abstract void answer2(CallParty party);

    public abstract void sendDtmf(CallParty party, String Tone);

    public abstract void resume();

    public abstract void transfer(String phoneNo);

    public abstract void reject(CallParty param);

    public abstract void setMicGain(int gain);

    public abstract void hangUp(CallParty param);

    public abstract void setSpeakerGain(int gain);
}
