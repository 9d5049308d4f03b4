/*
 * Encodes an outgoing CALLINGTON element as three bytes: the type code, length 1 and the
 * number-type code.
 */
package iax.element;

import java.io.ByteArrayOutputStream;

public class CallingNumberTypeElement extends Element {
  private static final String TAG = CallingNumberTypeElement.class.getSimpleName();

  public CallingNumberTypeElement(NumberType numberType) {
    super(IeType.CALLINGTON, 1);
    // A null number type is sent as UNKNOWN, code 0.
    this.numberType = (numberType == null) ? NumberType.UNKNOWN : numberType;
  }

  private final NumberType numberType;

  @Override
  public final byte[] encode() {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try {
      b.write(type.code);
      b.write(length);
      // For example, NATIONAL_NUMBER writes 32 (0x20).
      b.write(numberType.code);
    } catch (final Throwable unused) {

    }
    return b.toByteArray();
  }
}
