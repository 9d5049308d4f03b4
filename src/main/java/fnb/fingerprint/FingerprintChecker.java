package fnb.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

/**
 * Asks the platform whether the user has enrolled at least one fingerprint (API 23 and above).
 */
public class FingerprintChecker {

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasEnrolledFingerprints(Context context) {

        try {
            FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            return manager != null && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            // Without USE_FINGERPRINT the platform refuses to answer.
            return false;
        }
    }
}
