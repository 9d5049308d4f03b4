/*
 * Maps a one-byte information element type code to a constant; the code is the first byte of each
 * encoded element.
 */
package iax.element;

public enum IeType {
  CALLED_NUMBER((byte) 1),
  CALLING_NUMBER((byte) 2),
  CALLING_NAME((byte) 4),
  USERNAME((byte) 6),
  CAPABILITY((byte) 8),
  FORMAT((byte) 9),
  MD5_RESULT((byte) 0x10),
  LANGUAGE((byte) 0xa),
  VERSION((byte) 0xb),
  ADSICPE((byte) 0xc),
  DNID((byte) 0xd),
  AUTHMETHODS((byte) 0xe),
  CHALLENGE((byte) 0x0f),
  APPARENT_ADDRESS((byte) 0x12),
  REFRESH((byte) 0x13),
  CALLNUMBER((byte) 0x15),
  CAUSE((byte) 0x16),
  MSGCOUNT((byte) 0x18),
  TRANSFERID((byte) 0x1b),
  DATETIME((byte) 0x1f),
  CALLINGPRES((byte) 0x26),
  CALLINGTON((byte) 0x27),
  CALLINGTNS((byte) 0x28),
  CAUSECODE((byte) 0x2a),
  CODEC_PREFS((byte) 0x2d),
  TOKEN((byte) 0x36),
  UNKNOWN((byte) -1);

  public final byte code;

  IeType(byte code) {
    this.code = code;
  }

  /**
   * Declaration order does not follow code order (MD5_RESULT 0x10 comes before LANGUAGE 0x0a), but
   * the scan checks each constant until one matches, and unlisted codes give UNKNOWN.
   */
  public static IeType fromCode(byte code) {
    for (IeType type : values()) {
      if (type.code == code) {
        return type;
      }
    }
    return UNKNOWN;
  }
}
