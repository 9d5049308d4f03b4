/*
 * Android calls these hooks when the bind succeeds or the connection is lost. They keep the
 * contacts screen's phoneService and serviceBound fields in step, so both are set together or
 * cleared together.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import za.co.selvevo.connect.itt.voip.PhoneServiceBinder;

/**
 * Holds the bound PhoneService on the contacts screen, which placeCall asks for its SIP engine.
 */
final class PhoneServiceConnection implements ServiceConnection {
    final TemplateContactsViewActivity activity;

    PhoneServiceConnection(TemplateContactsViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast holds only when the bound service returns a PhoneServiceBinder.
        activity.phoneService = ((PhoneServiceBinder) binder).service;
        activity.serviceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.phoneService = null;
        activity.serviceBound = false;
    }
}
