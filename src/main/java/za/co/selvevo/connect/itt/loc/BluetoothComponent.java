package za.co.selvevo.connect.itt.loc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Base code for a component that depends on the bluetooth state.
 *
 */
public abstract class BluetoothComponent {

    @SuppressWarnings("unused")
    private static final String TAG = BluetoothComponent.class.getSimpleName();

    /**
     * Bluetooth state receiver.
     */
    private final EventListener stateListener = new BluetoothOnListener(this);

    /**
     * Flag to indicate whether state receiver has been enabled.
     */
    protected boolean enabled = false;

    /**
     * Context.
     */
    protected Context context;

    /**
     * Instantiate base component.
     *
     * @param context
     *            context
     */
    public BluetoothComponent(final Context context) {
        this.context = context;
    }

    /**
     * Called when bluetooth switched on.
     */
    protected abstract void onBluetoothOn();

    /**
     * Register the bluetooth state receiver.
     */
    protected final void registerStateReceiver() {

        // Guards against double registration. The flag is never reset, so each component registers
        // its listener once for its whole lifetime.
        if (!this.enabled) {
            ViewUtils.registerEventListener(this.context, this.stateListener,
                    new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            this.enabled = true;
        }
    }

    /**
     * Check if bluetooth is enabled.
     *
     * @return true if enabled
     */
    protected final boolean isBluetoothEnabled() {

        // Check support
        final com.radiusnetworks.ibeacon.d beacons = com.radiusnetworks.ibeacon.d.a(this.context);
        // Both support checks throw instead of returning false. Callers get the exception on
        // devices below API 18 or without the Bluetooth LE feature.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw new com.radiusnetworks.ibeacon.a("Bluetooth LE not supported by this device");
        }
        if (!beacons.a.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new com.radiusnetworks.ibeacon.a("Bluetooth LE not supported by this device");
        }

        // Check if enabled
        return ((BluetoothManager) beacons.a.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled();
    }
}
