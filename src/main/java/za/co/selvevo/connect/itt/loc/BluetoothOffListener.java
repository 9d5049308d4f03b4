/*
 * Stops the owning BeaconService when the adapter reports STATE_OFF. It reacts only to adapter
 * state-change events and ignores every other state.
 */
package za.co.selvevo.connect.itt.loc;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;

/**
 * Bluetooth turned off listener callback.
 */
final class BluetoothOffListener implements EventListener {

    /**
     * The beacon service.
     */
    final BeaconService service;

    /**
     * Instantiate listener.
     *
     * @param service
     *            beacon service
     */
    BluetoothOffListener(final BeaconService service) {
        this.service = service;
    }

    @Override
    public void onEvent(final Context context, final EventBase evt) {

        if (evt.action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing state extra reads as ERROR, which falls through to the default branch and
            // leaves the service running.
            switch (evt.getInt(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            case BluetoothAdapter.STATE_OFF:
                this.service.stopSelf();
                break;
            default:
                break;
            }
        }
    }
}
