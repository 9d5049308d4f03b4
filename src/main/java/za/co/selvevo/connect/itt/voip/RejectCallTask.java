/*
 * Rejects the stored remote party on the active controller and posts a VOIP.INCOMING.REJECTED
 * event. With no active controller it does nothing.
 */
package za.co.selvevo.connect.itt.voip;

import app.call.CallController;
import app.call.CallParty;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.ViewUtils;

final class RejectCallTask implements Runnable {
    final PhoneService service;

    RejectCallTask(PhoneService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        EventBus eventBus = EventBus.getInstance();
        CallController activeCall = service.activeCall.get();
        if (activeCall != null) {
            CallParty remoteParty = service.remoteParty.get();
            // Both branches pass the stored party to reject, whether it is null or not. The branch
            // only chooses the event value: the party name, or *** UNKNOWN *** when no party was
            // recorded.
            if (remoteParty == null) {
                activeCall.reject(remoteParty);
                eventBus.post(new Action(ActionType.CM_EVENT)
                        .withString("type", "VOIP.INCOMING.REJECTED")
                        .withString("value", ViewUtils.nullToEmpty("*** UNKNOWN ***")));
            } else {
                activeCall.reject(remoteParty);
                eventBus.post(new Action(ActionType.CM_EVENT)
                        .withString("type", "VOIP.INCOMING.REJECTED")
                        .withString("value", ViewUtils.nullToEmpty(remoteParty.getName())));
            }
        }

    }
}
