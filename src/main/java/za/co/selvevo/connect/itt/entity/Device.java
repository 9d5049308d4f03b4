/*
 * Gathers a snapshot of the handset when constructed and writes it as a "device" element. The
 * snapshot covers platform, model label, API level, screen size in density-independent units, a
 * fallback device id, a public key from a raw resource, and accelerometer, telephony and
 * contacts-permission flags. Identity resolution tries, in order: the telephony device id, an id
 * stored in the "device-info" preferences, ANDROID_ID, a Wi-Fi MAC, and finally a placeholder. The
 * chosen fallback is saved for reuse. The subscriber id is read only at write time and only sets
 * the smslookup flag.
 */
package za.co.selvevo.connect.itt.entity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class Device extends BaseEntity {
	private final static String TAG53 = Device.class.getSimpleName();

	/**
	 * The only non-final field, so callers may replace it after construction. It starts as the
	 * stored "device-id-new" value, which may be empty.
	 */
	public String deviceId;
	public final String newDeviceId;
	public final String mac;
	public final String platform;
	public final String model;
	public final String os;
	public final String resolution;
	public final float screenWidth;
	public final float screenHeight;
	public final boolean hasSensor;
	public final boolean gsmEnabled;
	public final boolean contactsAccess;
	public final PublicKey publicKey;
	
	private final TelephonyManager telephonyManager;

	@SuppressLint("HardwareIds")
	public Device(Context context) {
		super("device");

		if (Build.MANUFACTURER.equalsIgnoreCase("RIM")) {
			platform = "BLACKBERRY_ANDROID";
		} else {
			platform = "ANDROID";
		}

		os = Integer.toString(Build.VERSION.SDK_INT); // vs Build.VERSION.RELEASE (ex.: 4.0.4)
		resolution = context.getString(R.string.dpi);

		final String manufacturer = Build.MANUFACTURER;
		final String model = Build.MODEL;

		// prepend the manufacturer unless the model name already starts with it
		if (!model.toLowerCase(Locale.UK).startsWith(manufacturer.toLowerCase(Locale.UK))) {
			this.model = manufacturer + " " + model;
		} else {
			this.model = model;
		}

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		float density = context.getResources().getDisplayMetrics().density;
		// Dividing pixels by density gives dp; e.g. 1080 pixels at density 3.0 gives 360.0. The
		// value is truncated to an int when written.
		screenHeight = (metrics.heightPixels / density);
		screenWidth = (metrics.widthPixels / density);

		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		SharedPreferences sharedPreferences = context.getSharedPreferences("device-info", 0);

		// Both keys default to empty. This class reads device-id-new but never writes it.
		String androidDeviceId = sharedPreferences.getString("device-id", "");
		String deviceIdNew = sharedPreferences.getString("device-id-new", "");

		String deviceid = null;

		try {
			// Any throwable here leaves deviceid null.
			deviceid = telephonyManager.getDeviceId();
		} catch (Throwable t) {
		}

		// Accepts 15 or 16 digits that are not all zeros. For example, fifteen zeros fail, while a
		// 15-digit number containing a non-zero digit passes.
		boolean validIMEI = deviceid != null && deviceid.matches("^\\d{15,16}$") && !deviceid.matches("^0+$");

		// The fallback chain runs only when there is neither a valid telephony id nor a valid
		// stored id, so a good stored value is reused across launches.
		if (!validIMEI && !isValidDeviceId(androidDeviceId)) {
			androidDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			// ANDROID_ID must be exactly 16 hex digits and must not be all zeros.
			boolean validId = androidDeviceId != null && !androidDeviceId.matches("^0+$") && androidDeviceId.matches("^[0-9a-fA-F]{16}$");

			if (!validId) {
				String macAddress = readMacAddress(context);

				if (isValidDeviceId(macAddress)) {
					androidDeviceId = macAddress;
				} else {
					// This placeholder is 16 hex digits, so it passes isValidDeviceId. Once
					// stored, it is reused on later launches instead of rerunning the chain.
					androidDeviceId = "0000000000000000";
				}
			}

			// Written whenever this branch runs, including when ANDROID_ID was accepted.
			sharedPreferences.edit().putString("device-id", androidDeviceId).commit();
		}

		// A non-blank telephony id is used even if it failed the digit check above; otherwise the
		// resolved fallback id is used.
		String macValue = ViewUtils.isBlankOrNull(deviceid) ? androidDeviceId : deviceid;

		// Upper-cased so that hex ids and MAC-prefixed values are always sent in one case.
		if (macValue != null) {
			this.mac = macValue.toUpperCase(Locale.UK);
		} else {
			this.mac = macValue;
		}

		this.deviceId = deviceIdNew;
		this.newDeviceId = deviceIdNew;

		PublicKey pk = null;

		try {
			InputStream is = context.getResources().openRawResource(R.raw.certificate);
			DataInputStream dis = new DataInputStream(is);
			// The buffer is sized from available(), and readFully fills exactly that many bytes.
			// The bytes are parsed as an X.509-encoded RSA public key.
			byte[] keyBytes = new byte[is.available()];
			dis.readFully(keyBytes);
			dis.close();

			X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			pk = kf.generatePublic(spec);
		} catch (Throwable t) {
		}

		// Null when the resource could not be read or parsed, because every failure above is
		// swallowed.
		publicKey = pk;

		boolean sensor = false;

		try {
			List<Sensor> sensorList = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getSensorList(Sensor.TYPE_ACCELEROMETER);
			// True when at least one accelerometer is listed; it is written as shake Y or N.
			sensor = !sensorList.isEmpty();
		} catch (Throwable t) {
		}

		hasSensor = sensor;

		// Any phone type other than none counts as enabled, so CDMA phones report true as well.
		gsmEnabled = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

		contactsAccess = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
	}
	/**
	 * Returns null on any failure. It is called on every writeXml, so it reflects the state at the
	 * time of writing.
	 */
	@SuppressLint("HardwareIds")
	private String getSubscriberId() {
		String subscriberId = null;
		try {
			 subscriberId = telephonyManager.getSubscriberId();
		} catch(Throwable t) {
		}
		return subscriberId;
	}

	/**
	 * Returns "MAC-" plus the twelve hex digits with colons removed, e.g. 0a:1b:2c:3d:4e:5f
	 * becomes MAC-0a1b2c3d4e5f. Malformed, all-zero or unreadable addresses give null.
	 */
	private static String readMacAddress(Context context) {
		String macAddress = null;

		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			WifiInfo wi = wm.getConnectionInfo();

			if (wi != null) {
				macAddress = wi.getMacAddress();

				if (macAddress == null || !macAddress.matches("^[0-9a-fA-F]{2}(\\:[0-9a-fA-F]{2}){5}$")) {
					macAddress = null;
				} else if (macAddress.matches("^[0]{2}(\\:[0]{2}){5}$")) {
					macAddress = null;
				}

				if (macAddress != null) {
					macAddress = "MAC-" + macAddress.replaceAll("[^0-9a-fA-F]", "");
				}
			}
		} catch (Throwable t) {
		}

		return macAddress;
	}

	/**
	 * Accepts 16 hex digits, the ANDROID_ID form, or "MAC-" followed by 12 hex digits, the
	 * readMacAddress form. Null is invalid.
	 */
	private static boolean isValidDeviceId(String deviceId) {
		boolean valid = false;

		if (deviceId != null) {
			if (deviceId.matches("^[0-9a-fA-F]{16}$")) {
				valid = true;
			} else if (deviceId.matches("^MAC-[0-9a-fA-F]{12}$")) {
				valid = true;
			}
		}

		return valid;
	}

	@Override
	public final void writeXml(XmlSerializer serializer) throws IOException {
		String subscriberId = getSubscriberId();

		// Screen sizes are truncated rather than rounded, e.g. 411.43 becomes 411. smslookup is Y
		// only for a subscriber id of 14 or 15 digits that is not all zeros.
		serializer.startTag(null, "device")
				.attribute(null, "platform", platform)
				.attribute(null, "device", model)
				.attribute(null, "mac", mac)
				.attribute(null, "deviceid", deviceId)
				.attribute(null, "os", os)
				.attribute(null, "resolution", resolution)
				.attribute(null, "screenwidth", String.valueOf((int) screenWidth))
				.attribute(null, "screenheight", String.valueOf((int) screenHeight))
				.attribute(null, "shake", hasSensor ? "Y" : "N")
				.attribute(null, "smslookup", (subscriberId != null && subscriberId.matches("^\\d{14,15}$") && !subscriberId.matches("^0+$")) ? "Y" : "N")
				.attribute(null, "gsmenabled", String.valueOf(gsmEnabled))
				.attribute(null, "accesscontacts", String.valueOf(contactsAccess))
				.endTag(null, "device");
	}
}
