/*
 * Builds an MD5_RESULT element whose value is the lowercase hex MD5 of the challenge bytes
 * followed by the password bytes; a null input counts as empty.
 */
package iax.element;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class Md5ResultElement extends Element {
  private static final String TAG = Md5ResultElement.class.getSimpleName();
  private String digest;

  public Md5ResultElement(String password, String challenge) {
    super(IeType.MD5_RESULT);
    // Empty defaults mean that if hashing throws, encode writes the type code, a zero length and
    // no data.
    digest = "";
    length = 0;
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      byte[] challengeBytes = (challenge == null) ? new byte[0] : challenge.getBytes();
      // The challenge is hashed before the password; swapping the order gives a different digest.
      md5.update(challengeBytes);
      byte[] passwdBytes = (password == null) ? new byte[0] : password.getBytes();
      md5.update(passwdBytes);

      digest = ViewUtils.toHexString(md5.digest());
      digest = digest.toLowerCase();
      length = (byte) digest.length();
    } catch (final Throwable unused) {
    }
  }

  @Override
  public final byte[] encode() {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try {
      b.write(type.code);
      b.write(length);
      b.write(digest.getBytes());
    } catch (final Throwable unused) {}
    return b.toByteArray();
  }
}
