/*
 * Maps integer codec values to constants; fromValue returns UNKNOWN for any value not listed,
 * including combined values such as 6.
 */
package iax.element;

public enum Codec {
  UNKNOWN(0),
  GSM(2),
  ULAW(4),
  ALAW(8);

  protected int value;

  Codec(int value) {
    this.value = value;
  }

  public static Codec fromValue(int value) {
    for (Codec codec : values()) {
      if (codec.value == value) {
        return codec;
      }
    }
    return UNKNOWN;
  }
}
