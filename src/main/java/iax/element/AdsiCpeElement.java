/*
 * Holds the two-byte ADSICPE element value, parsed from received data and written back by
 * encodeShort.
 */
package iax.element;

public class AdsiCpeElement extends Element {
  private static final String TAG = AdsiCpeElement.class.getSimpleName();

  private final short value;

  private AdsiCpeElement(short value) {
    super(IeType.ADSICPE, 2);
    this.value = value;
  }

  public static AdsiCpeElement parse(byte[] frame, int offset) {
    // Big-endian read, e.g. bytes 0x01,0x02 give 0x0102; a first byte of 0x80 or above gives a
    // negative short.
    short value =
        (short) ((((int) frame[offset]) << 8 & 0xff00) + ((int) frame[offset + 1] & 0xff));
    return new AdsiCpeElement(value);
  }

  @Override
  public final byte[] encode() {
    return encodeShort(value);
  }
}
