/*
 * Callbacks a call controller uses to report call and registration events. isBusy is asked before
 * an incoming call is accepted, and a true result makes the controller reject it as busy.
 */
package app.call;

public interface CallListener {
    public abstract void onReady();

    public abstract void onStatusChanged(int statusCode);

    public abstract void onCallStarted(CallController param, CallParty callParty);

    public abstract void onHangup();

    public abstract void onCallIncoming(CallController callController, CallParty callParty);

    public abstract void onRelease();

    public abstract void onCallDialing(CallController callController, CallParty callParty);

    public abstract void onCallConnected(CallController callController, CallParty callParty);

    public abstract boolean isBusy();

    public abstract void onTerminated();
}
