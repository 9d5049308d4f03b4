package za.co.selvevo.connect.itt.voip;

import android.os.Binder;

/**
 * Gives bound clients a direct reference to the service instance.
 */
public final class PhoneServiceBinder extends Binder {

    /**
     * the phone service
     */
    public final PhoneService service;

    /**
     * create a phone service binder
     *
     * @param service the phoneservice
     */
    public PhoneServiceBinder(final PhoneService service) {
        this.service = service;
    }

}
