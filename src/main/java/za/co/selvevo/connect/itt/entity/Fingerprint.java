/*
 * Reports fingerprint hardware support and enrolment as a "fingerprint" element. Both flags
 * default to false and are computed once in the constructor.
 */
package za.co.selvevo.connect.itt.entity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import fnb.fingerprint.FingerprintChecker;

public final class Fingerprint extends BaseEntity {
	
	private boolean supported = false;
	private boolean enrolled = false;
	
	public Fingerprint(Context context) {
		super("fingerprint");
		
		// Hardware support is read only on API 23 and up, and only when USE_FINGERPRINT is
		// granted; otherwise supported stays false.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M 
				&& ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
			FingerprintManager fpm = (FingerprintManager)context.getSystemService(Context.FINGERPRINT_SERVICE);
			supported = fpm != null && fpm.isHardwareDetected();
		}
		
		// Enrolment is checked through FingerprintChecker on API 23 and up whether or not the
		// permission check above passed, so the two flags are computed independently.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			enrolled = new FingerprintChecker().hasEnrolledFingerprints(context);
	}

	@Override
	public final void writeXml(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "fingerprint");
			serializer.attribute(null, "supported", String.valueOf(supported));
			serializer.attribute(null, "enrolled", String.valueOf(enrolled));
		serializer.endTag(null, "fingerprint");
	}
	
}
