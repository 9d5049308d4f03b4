/*
 * Holds a REFRESH interval in seconds, parsed big-endian from a frame or given for sending, and
 * encodes it as the type, length 2 and two value bytes.
 */
package iax.element;

import java.io.ByteArrayOutputStream;

public class RefreshElement extends Element {
  private static final String TAG = RefreshElement.class.getSimpleName();

  public RefreshElement(int seconds) {
    super(IeType.REFRESH, 2);
    // Any value outside 1 to 599 becomes 60, on parse as well, so a received 0 or 600 is read as
    // 60.
    if (seconds <= 0 || seconds >= 600) {
      seconds = 60;
    }
    this.seconds = seconds;
  }

  private final int seconds;

  public static RefreshElement parse(byte[] frame, int offset) {
    int seconds = (((int) frame[offset]) << 8 & 0xff00) + ((int) frame[offset + 1] & 0xff);
    return new RefreshElement(seconds);
  }

  @Override
  public final byte[] encode() {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try {
      b.write(type.code);
      b.write(length);
      // For example, 300 seconds writes 0x01,0x2c.
      b.write((byte) ((seconds >>> 8) & 0xff));
      b.write((byte) ((seconds & 0xff)));
    } catch (final Throwable unused) {

    }
    return b.toByteArray();
  }
}
