/*
 * Runs one fingerprint scan that unlocks a keystore-backed Signature and uses it to sign a
 * challenge. init stores the key name and the challenge. startScan then builds the signer, checks
 * availability and hands the signer to the platform, whose callback signs the challenge and
 * reports through the FingerprintListener. The current CancellationSignal is shared with
 * cancelScan, so init must come before startScan, and cancelScan only reaches the latest scan.
 */
package fnb.fingerprint;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;

import java.security.Signature;

import fnb.cache.SecureStore;

/**
 * Scans with the platform FingerprintManager. The scan unlocks the keystore key named by the
 * control's fingerprintkey, and a recognised finger signs the challenge (SHA1withRSA), which is
 * handed to the listener in Base64.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintControllerImpl implements FingerprintController {

    /**
     * Alias handed to SecureStore.initSigner; if it is null, startScan reports onInvalidKey
     * without scanning.
     */
    private String key;

    /**
     * Text whose bytes are signed; null signs an empty byte array.
     */
    private String challenge;

    private CancellationSignal cancellationSignal;

    @Override
    public void init(String key, String challenge) {

        this.key = key;
        this.challenge = challenge;
    }

    @Override
    public boolean isAvailable(Activity activity) {

        // The fingerprint APIs exist only from API 23, and without the permission the manager
        // calls are refused.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        return manager != null && manager.isHardwareDetected() && new FingerprintChecker().hasEnrolledFingerprints(activity);
    }

    @Override
    public void startScan(Activity activity, final FingerprintListener listener) {

        final Signature signer = key != null ? SecureStore.initSigner(key) : null;
        // A missing key, a signer that cannot be built, or a sensor that cannot be used all end in
        // onInvalidKey before any scan starts.
        if (signer == null || !isAvailable(activity)) {
            listener.onInvalidKey();
            return;
        }
        // A fresh signal per scan. The callback keeps its own reference, so it can still tell the
        // scan was cancelled after cancelScan clears the field.
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        manager.authenticate(new FingerprintManager.CryptoObject(signer), signal, 0, new FingerprintManager.AuthenticationCallback() {

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

                try {
                    // The platform returns the same Signature, now authorised by the finger. Any
                    // failure to update or sign is reported as an invalid key.
                    Signature unlocked = result.getCryptoObject().getSignature();
                    // getBytes without a charset uses the platform default charset.
                    unlocked.update(challenge != null ? challenge.getBytes() : new byte[0]);
                    listener.onSuccess(Base64.encodeToString(unlocked.sign(), Base64.NO_WRAP));
                } catch (Exception e) {
                    listener.onInvalidKey();
                }
            }

            @Override
            public void onAuthenticationFailed() {

                listener.onFailure();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {

                // A scan ended by cancelScan reports nothing back.
                if (!signal.isCanceled()) {
                    listener.onCancel();
                }
            }
        }, null);
    }

    @Override
    public void cancelScan() {

        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // Clearing the field makes a second cancelScan do nothing.
            cancellationSignal = null;
        }
    }
}
