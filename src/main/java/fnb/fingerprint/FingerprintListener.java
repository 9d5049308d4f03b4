package fnb.fingerprint;

/**
 * Outcome of one fingerprint scan started through a FingerprintController.
 */
public interface FingerprintListener {

    /** The finger matched; value is the Base64 signature of the challenge made with the paired key. */
    void onSuccess(String value);

    /** A finger was read but not recognised; the scan can be tried again. */
    void onFailure();

    /** The platform ended the scan (lockout, hardware gone ...). */
    void onCancel();

    /** The paired key is missing or was invalidated (for example by a newly enrolled finger). */
    void onInvalidKey();
}
