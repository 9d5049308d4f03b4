/*
 * Handles command 107 by sending the intent's digit string as DTMF to the stored remote party on
 * the active controller. Nothing happens without a controller.
 */
package za.co.selvevo.connect.itt.voip;

import app.call.CallController;

final class SendDigitTask implements Runnable {
    final PhoneService service;
    final String digit;

    SendDigitTask(PhoneService service, String digit) {
        this.service = service;
        this.digit = digit;
    }

    @Override
    public final void run() {
        CallController activeCall = service.activeCall.get();
        if (activeCall != null) {
            activeCall.sendDtmf(service.remoteParty.get(), digit);
        }
    }
}
