/*
 * Encodes an outgoing CALLINGTNS element with two data bytes: the network type and plan packed
 * into one byte, then a zero reserved byte.
 */
package iax.element;

import java.io.ByteArrayOutputStream;

public class CallingTransitNetworkElement extends Element {
  private static final String TAG = CallingTransitNetworkElement.class.getSimpleName();

  public CallingTransitNetworkElement(NetworkIdPlan transitPlan, NetworkIdType transitType) {
    super(IeType.CALLINGTNS, 2);
    this.transitPlan = (transitPlan == null) ? NetworkIdPlan.UNKNOWN : transitPlan;
    this.transitType =
        (transitType == null) ? NetworkIdType.USER_SPECIFIED : transitType;
    this.reserved = (byte) 0;
  }

  private final NetworkIdPlan transitPlan;
  private final NetworkIdType transitType;
  private final byte reserved;

  @Override
  public final byte[] encode() {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try {
      b.write(type.code);
      b.write(length);
      // The type fills the high nibble and the plan the low nibble, e.g.
      // NATIONAL_NETWORK_IDENTIFICATION (2) with CALLER_IDENTIFICATION_CODE (1) gives 0x21.
      b.write(((transitType.code << 4) & 0xf0) | (transitPlan.code & 0xf));
      b.write(reserved);
    } catch (final Throwable unused) {

    }
    return b.toByteArray();
  }
}
