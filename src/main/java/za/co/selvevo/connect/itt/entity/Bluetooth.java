/*
 * Captures the device's Bluetooth capability once, when the object is built, and writes it as a
 * "bluetooth" element with supported, enabled and lowenergysupported attributes.
 */
package za.co.selvevo.connect.itt.entity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public final class Bluetooth extends BaseEntity {
	private final boolean supported;
	private final boolean enabled;
	private final boolean lowEnergySupported;
	
	public Bluetooth(Context context) {
		super("bluetooth");
		
		PackageManager packageManager = context.getPackageManager();

		boolean pmSupport = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
		boolean adapterSupport = BluetoothAdapter.getDefaultAdapter() != null;
		
		// Support needs both the package-manager feature and a default adapter. If either is
		// missing, all three flags are false, so enabled and low-energy are never reported true
		// for an unsupported device.
		if(pmSupport && adapterSupport) {
			supported = true;
			// The default adapter is fetched again here; the check above has already found it
			// non-null.
			enabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
			lowEnergySupported = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		} else {
			supported = false;
			enabled = false;
			lowEnergySupported = false;
		}
	}

	@Override
	public final void writeXml(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "bluetooth");
			serializer.attribute(null, "supported", String.valueOf(supported));
			serializer.attribute(null, "enabled", String.valueOf(enabled));
			serializer.attribute(null, "lowenergysupported", String.valueOf(lowEnergySupported));
		serializer.endTag(null, "bluetooth");
	}

}
