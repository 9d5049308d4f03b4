/*
 * Holds a USERNAME element's text, parsed from frame bytes or given for sending, and writes it
 * through encodeString; a null name becomes empty with length 0.
 */
package iax.element;

public class UsernameElement extends Element {
  private static final String TAG = UsernameElement.class.getSimpleName();

  public UsernameElement(String username) {
    super(IeType.USERNAME, (username == null ? 0 : username.length()));
    this.username = (username == null) ? "" : username;
  }

  private final String username;

  public static UsernameElement parse(byte[] frame, int offset, int length) {
    return new UsernameElement(new String(frame, offset, length));
  }

  @Override
  public final byte[] encode() {
    return encodeString(username);
  }
}
