package fnb.fingerprint;

import android.app.Activity;

/**
 * Runs fingerprint scans that sign a server challenge with a key paired earlier
 * (SecureStore.createKeystoreKey).
 */
public interface FingerprintController {

    void init(String key, String challenge);

    void startScan(Activity activity, FingerprintListener listener);

    void cancelScan();

    boolean isAvailable(Activity activity);
}
