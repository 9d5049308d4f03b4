/*
 * Holds the 16-bit AUTHMETHODS value of an element, read big-endian from a frame or set directly.
 */
package iax.element;

public class AuthMethodsElement extends Element {
  private static final String TAG = AuthMethodsElement.class.getSimpleName();

  public AuthMethodsElement(int methods) {
    super(IeType.AUTHMETHODS);
    this.methods = methods;
    length = (byte) 2;
  }

  public final int methods;

  public static AuthMethodsElement parse(byte[] frame, int offset) {
    int methods = (int) ((((int) frame[offset]) << 8 & 0xff00) + ((int) frame[offset + 1] & 0xff));
    // The mask keeps the value within 0 to 65535, e.g. bytes 0x00,0x03 give 3.
    return new AuthMethodsElement(methods & 0xffff);
  }
}
