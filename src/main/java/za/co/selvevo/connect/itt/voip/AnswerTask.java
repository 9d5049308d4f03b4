/*
 * Answers the current call by passing the stored remote party to the active controller on the
 * service's executor thread, and does nothing when no controller is stored.
 */
package za.co.selvevo.connect.itt.voip;

import app.call.CallController;

final class AnswerTask implements Runnable {
    final PhoneService service;

    AnswerTask(PhoneService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        CallController activeCall = service.activeCall.get();
        if (activeCall != null) {
            activeCall.answer2(service.remoteParty.get());
        }
    }
}
