package za.co.selvevo.connect.itt.voip;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.call.CallController;
import app.call.CallListener;
import app.call.CallParty;

import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Forwards call-library callbacks to the PhoneService this listener was created with.
 */
final class CallStateListener implements CallListener {

    /**
     * the phone service
     */
    final PhoneService service;

    /**
     * the callId
     */
    private final String callId;

    /**
     * create our callstatelistener
     *
     * @param service the phone service
     * @param callId  the callid
     */
    CallStateListener(final PhoneService service, final String callId) {
        this.service = service;
        this.callId = callId;
    }

    /**
     * on ready for call setup
     */
    @Override
    public final void onReady() {
        service.notifyReady();
    }

    /**
     * the status of the call changed
     *
     * @param status the changed status
     */
    @Override
    public final void onStatusChanged(final int status) {
        // This is a static call, so the status goes to the PhoneService class and not to this
        // listener's service instance.
        PhoneService.onStatusChanged(status);
    }

    /**
     * the call has been started
     *
     * @param callController the callcontroller
     * @param callParty      the call party
     */
    @Override
    public final void onCallStarted(final CallController callController, final CallParty callParty) {
        service.onCallStarted(callController, callParty);
    }

    /**
     * the remote party is busy
     */
    @Override
    public final void onHangup() {
        service.clearCallState();
    }

    /**
     * the call has been answered
     *
     * @param callController the callcontoller
     * @param callParty      the caller
     */
    @Override
    public final void onCallIncoming(final CallController callController, final CallParty callParty) {
        // State is cleared before the incoming call is handed over, so the new call does not
        // inherit state from an earlier one.
        service.clearCallState();
        service.onCallIncoming(callController, callParty);
    }

    /**
     * the call has completed
     */
    @Override
    public final void onRelease() {
        service.onRelease();
    }

    /**
     * the remote party has rejected the call
     *
     * @param callController the callcontroller
     * @param callParty      the call party
     */
    @Override
    public final void onCallDialing(final CallController callController, final CallParty callParty) {
        service.clearCallState();

        // The ringtone stops on every rejection, even when the guard below does not match.
        PhoneService.stopRingtone(service.ringtone);

        // Only the call this service currently tracks is handled. The null check keeps a null
        // controller from matching when no call is active.
        if (service.activeCall.get() == callController && service.activeCall.get() != null) {
            // compareAndSet clears the remote party only if it is still this party, so a repeated
            // rejection for the same party posts the events at most once.
            if (service.remoteParty.compareAndSet(callParty, null)) {
                final EventBus eventBus = EventBus.getInstance();
                eventBus.post(new Event(EventType.PHONE_REJECTED).withString("cause", "Call Rejected"));
                eventBus.post(new Action(ActionType.CM_EVENT).withString("type", "VOIP.OUTGOING.REJECTED").withString("value", ViewUtils.nullToEmpty(callParty.getName())));
            }
        }
    }

    /**
     * the call ended
     *
     * @param callController the callcontroller
     * @param callParty      the call party
     */
    @Override
    public final void onCallConnected(final CallController callController, final CallParty callParty) {
        // As in the other callbacks, state is cleared before the call is ended.
        service.clearCallState();
        service.endCall(callController, callParty);
    }

    /**
     * is another telephony call ongoing
     *
     * @return true - on
     */
    @Override
    public final boolean isBusy() {
        final TelephonyManager telephonyManager = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than idle, whether ringing or off-hook, counts as another call in
        // progress.
        return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * touched while on a call (the in-call status tick)
     */
    @Override
    public final void onTerminated() {
        EventBus.getInstance().post(new Event(EventType.NM_TOUCHED));
    }
}
