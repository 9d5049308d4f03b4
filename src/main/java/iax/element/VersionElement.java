/*
 * Encodes an outgoing VERSION element with the fixed value 2, written as bytes 0x00,0x02 after the
 * type code and length.
 */
package iax.element;

import java.io.ByteArrayOutputStream;

public class VersionElement extends Element {
  private static final String TAG = VersionElement.class.getSimpleName();

  public VersionElement() {
    super(IeType.VERSION, 2);
    version = 2;
  }

  private final int version;

  @Override
  public final byte[] encode() {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try {
      b.write(type.code);
      b.write(length);
      b.write(0); // First octet of version number is always zero
      // write(int) keeps only the low 8 bits, which hold the whole fixed value 2.
      b.write(version);
    } catch (final Throwable unused) {

    }
    return b.toByteArray();
  }
}
