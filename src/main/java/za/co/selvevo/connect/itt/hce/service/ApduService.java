package za.co.selvevo.connect.itt.hce.service;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventType;

/**
 * The NFC payment service: hands each command APDU of a reader to the app's HCE manager and, once
 * the reader's GET PROCESSING OPTIONS is handled, tells the HCE_PAY control how the tap ended.
 */
public class ApduService extends HostApduService {
    static final String EXTRA_RESULT = "za.co.selvevo.connect.itt.extra.hce.transaction.completed.result";

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        byte[] response = ((FNBApp) getApplication()).hceManager.processApdu(commandApdu, extras);
        if (commandApdu != null && commandApdu.length > 1 && (commandApdu[0] & 0xff) == 0x80
                && (commandApdu[1] & 0xff) == 0xA8) {
            boolean paid = response != null && response.length >= 2 && (response[response.length - 2] & 0xff) == 0x90
                    && response[response.length - 1] == 0;
            EventBus.getInstance().post(new Event(EventType.HCEM_TRANSACTION_COMPLETED).withBoolean(EXTRA_RESULT, paid));
        }
        return response;
    }

    @Override
    public void onDeactivated(int reason) {
    }
}
