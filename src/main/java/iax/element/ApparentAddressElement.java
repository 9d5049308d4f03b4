/*
 * Keeps a private copy of the raw data bytes of a received APPARENT_ADDRESS element.
 */
package iax.element;

public class ApparentAddressElement extends Element {
  private static final String TAG = ApparentAddressElement.class.getSimpleName();

  private ApparentAddressElement(byte[] address) {
    super(IeType.APPARENT_ADDRESS);
    this.address = address.clone();
    length = (byte) this.address.length;
  }

  public final byte[] address;

  public static ApparentAddressElement parse(byte[] frame, int offset, int length) {
    // Copies exactly length bytes from offset, so frame must hold offset + length bytes or
    // arraycopy throws.
    final byte[] address = new byte[length];
    System.arraycopy(frame, offset, address, 0, length);
    return new ApparentAddressElement(address);
  }
}
