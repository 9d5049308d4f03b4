package fnb.ssl;

/**
 * SHA-1 fingerprints of the certificates the last TLS handshake presented, reported to the server
 * in every request (&lt;ssl fingerprints/&gt;).
 */
public final class SslFingerprints {

   /** Comma-separated upper-case hex, server certificate first; empty before the first handshake. */
   public static volatile String fingerprints = "";
}
