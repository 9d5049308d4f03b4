/*
 * Calls onBluetoothOn on its owning BluetoothComponent each time the adapter reports STATE_ON.
 * BluetoothComponent registers it for state-change broadcasts in registerStateReceiver.
 */
package za.co.selvevo.connect.itt.loc;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;

/**
 * Bluetooth on listener callback.
 */
final class BluetoothOnListener implements EventListener {

    /**
     * The owning component.
     */
    final BluetoothComponent base;

    /**
     * Instantiate listener.
     *
     * @param base
     *            base component
     */
    BluetoothOnListener(final BluetoothComponent base) {
        this.base = base;
    }

    @Override
    public void onEvent(final Context context, final EventBase evt) {

        if (evt.action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing state extra reads as ERROR and is ignored.
            switch (evt.getInt(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            case BluetoothAdapter.STATE_ON:
                this.base.onBluetoothOn();
                break;
            default:
                break;
            }
        }
    }
}
