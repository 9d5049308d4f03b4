/*
 * Dials a number on the active controller. If the controller returns a remote party, the task
 * records it as the current party, marks the call outgoing and posts a VOIP.OUTGOING event
 * carrying the number.
 */
package za.co.selvevo.connect.itt.voip;

import app.call.CallController;
import app.call.CallParty;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.ViewUtils;

final class DialTask implements Runnable {
    final PhoneService service;
    final String number;

    DialTask(PhoneService service, String number) {
        this.service = service;
        this.number = number;
    }

    @Override
    public final void run() {
        // A blank or null number, a missing controller or a null party from dial leaves the
        // service state unchanged and posts nothing.
        if (!ViewUtils.isBlankOrNull(number)) {
            CallController activeCall = service.activeCall.get();
            if (activeCall != null) {
                CallParty party = activeCall.dial(number);
                if (party != null) {
                    service.remoteParty.set(party);
                    service.incoming = false;
                    EventBus.getInstance().post(new Action(ActionType.CM_EVENT)
                            .withString("type", "VOIP.OUTGOING")
                            .withString("value", ViewUtils.nullToEmpty(number)));
                }
            }
        }
    }
}
