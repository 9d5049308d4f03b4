/*
 * Maps a one-byte frame type code to a constant; fromCode returns the first constant with an equal
 * code, or UNKNOWN when none matches.
 */
package fnb.frame;

public enum FrameType {
  DTMF((byte) 1),
  VOICE((byte) 2),
  VIDEO((byte) 3),
  CONTROL((byte) 4),
  NULL((byte) 5),
  IAX((byte) 6),
  TEXT((byte) 7),
  IMAGE((byte) 8),
  HTML((byte) 9),
  CNG((byte) 10),
  UNKNOWN((byte) -1);

  public final byte code;

  FrameType(byte code) {
    this.code = code;
  }

  public static FrameType fromCode(byte code) {
    for (FrameType frameType : values()) {
      if (frameType.code == code) {
        return frameType;
      }
    }
    return UNKNOWN;
  }
}
