/*
 * Carries a TOKEN element's text both ways: parse decodes frame bytes into a string, and encode
 * writes the type, the length and the string's bytes.
 */
package iax.element;

import java.io.ByteArrayOutputStream;

public class TokenElement extends Element {
  private static final String TAG = TokenElement.class.getSimpleName();

  public TokenElement(String token) {
    // A null token throws here; length is the character count, which matches the bytes written
    // only for single-byte characters.
    super(IeType.TOKEN, token.length());
    this.token = token;
  }

  public final String token;

  public static TokenElement parse(byte[] frame, int offset, int length) {
    return new TokenElement(new String(frame, offset, length));
  }

  @Override
  public final byte[] encode() {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try {
      b.write(type.code);
      b.write(length);
      b.write(token.getBytes());
    } catch (final Throwable unused) {

    }
    return b.toByteArray();
  }
}
