/*
 * Encodes an outgoing CALLED_NUMBER element as a type code, a length byte and the number's bytes;
 * a null number is sent as empty.
 */
package iax.element;

import java.io.ByteArrayOutputStream;

public class CalledNumberElement extends Element {
  private static final String TAG = CalledNumberElement.class.getSimpleName();

  public CalledNumberElement(String calledNumber) {
    // Length counts characters, while encode writes the platform-charset bytes, so the two agree
    // only when each character encodes to one byte.
    super(IeType.CALLED_NUMBER, (calledNumber == null) ? 0 : calledNumber.length());
    number = (calledNumber == null) ? "" : calledNumber;
  }

  private final String number;

  @Override
  public final byte[] encode() {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try {
      b.write(type.code);
      b.write(length);
      b.write(number.getBytes());
    } catch (final Throwable unused) {
    }
    return b.toByteArray();
  }
}
