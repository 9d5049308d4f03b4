/*
 * Builds a TLS socket from an SSLContext that uses the platform's default trust managers, connects
 * with a timeout, and handshakes. It then checks the leaf certificate's name itself before
 * returning the socket. matches reads the subject alternative names, or the subject CN when there
 * are none. nameMatches compares each name with expectedName directly, or through a one-label
 * wildcard on either side. After a passing check, the chain's SHA-1 fingerprints go into
 * SslFingerprints, a static shared by every instance, so the latest successful handshake
 * overwrites earlier ones.
 */
package fnb.ssl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Opens TLS sockets trusted by the platform trust store, whose server certificate must name the
 * expected host or match the expected pattern (e.g. "*.mobile-service.example"). Records the
 * presented certificates in {@link SslFingerprints}.
 */
public class SecureSocketFactory {

   private final String expectedName;
   /**
    * Used as both the connect timeout and the read timeout, in milliseconds; 0 means wait without
    * limit.
    */
   private final int    timeout;

   public SecureSocketFactory(String expectedName, int timeout) {
      this.expectedName = expectedName;
      this.timeout = timeout;
   }

   public Socket createSocket(String host, int port) throws IOException {
      SSLSocket socket;
      try {
         TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
         // A null KeyStore makes the factory use the platform's default trusted CAs.
         trust.init((KeyStore) null);
         SSLContext context = SSLContext.getInstance("TLS");
         context.init(null, trust.getTrustManagers(), null);
         socket = (SSLSocket) context.getSocketFactory().createSocket();
      } catch (IOException e) {
         throw e;
      } catch (Exception e) {
         // Setup failures such as a missing algorithm are wrapped, so callers only ever see
         // IOException.
         throw new IOException(e);
      }
      try {
         socket.connect(new InetSocketAddress(host, port), timeout);
         socket.setSoTimeout(timeout);
         // The handshake is started explicitly so that the name check below runs before any data
         // is exchanged.
         socket.startHandshake();
         Certificate[] chain = socket.getSession().getPeerCertificates();
         // Only the first certificate, the server's own, is name-checked; the trust managers
         // validate the chain during the handshake.
         if (!matches((X509Certificate) chain[0])) {
            throw new SSLPeerUnverifiedException("Certificate does not match " + expectedName);
         }
         SslFingerprints.fingerprints = fingerprints(chain);
         return socket;
      } catch (IOException e) {
         // Any failure after the socket is created closes it before rethrowing.
         socket.close();
         throw e;
      }
   }

   /** True if a DNS/IP subject alternative name (or the CN) equals the expected name, wildcards allowed. */
   private boolean matches(X509Certificate certificate) throws IOException {
      try {
         Collection<List<?>> names = certificate.getSubjectAlternativeNames();
         if (names != null) {
            for (List<?> name : names) {
               // Each entry is a list of type and value. The value at index 1 is turned into a
               // string and compared, whatever its type.
               if (nameMatches(String.valueOf(name.get(1)))) {
                  return true;
               }
            }
            // When alternative names are present, the CN is never consulted.
            return false;
         }
         // getName returns the RFC 2253 form, so the common name appears as a "CN=value" part
         // among the comma-separated parts.
         for (String part : certificate.getSubjectX500Principal().getName().split(",")) {
            if (part.startsWith("CN=") && nameMatches(part.substring(3))) {
               return true;
            }
         }
         return false;
      } catch (Exception e) {
         throw new SSLPeerUnverifiedException(e.toString());
      }
   }

   private boolean nameMatches(String name) {
      // Checking both directions lets either the certificate name or expectedName carry the
      // wildcard.
      return name.equalsIgnoreCase(expectedName) || wildcard(name, expectedName) || wildcard(expectedName, name);
   }

   /** "*.a.b" matches "x.a.b" (one label). */
   private static boolean wildcard(String pattern, String name) {
      if (!pattern.startsWith("*.")) {
         return false;
      }
      // With pattern "*.a.b" the suffix is ".a.b" (length 4). "x.a.b" has length 5, ends with the
      // suffix, and has its first dot at 1 = 5 - 4, so it matches. "y.x.a.b" has its first dot at
      // 1, not 7 - 4 = 3, so it does not match.
      String suffix = pattern.substring(1).toLowerCase();
      String lower = name.toLowerCase();
      return lower.endsWith(suffix) && lower.length() > suffix.length()
         && lower.indexOf('.') == lower.length() - suffix.length();
   }

   private static String fingerprints(Certificate[] chain) {
      StringBuilder text = new StringBuilder();
      try {
         for (Certificate certificate : chain) {
            // Each certificate gives 20 digest bytes, written as 40 upper-case hex digits, joined
            // with commas in chain order.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded());
            if (text.length() > 0) {
               text.append(',');
            }
            for (byte b : digest) {
               text.append(String.format("%02X", b & 0xff));
            }
         }
      } catch (Exception ignored) {
      }
      // If hashing or encoding throws, the result holds whatever was built before the failure,
      // possibly nothing.
      return text.toString();
   }
}
