/*
 * Maps a frame's one-byte subclass code to a constant, with UNKNOWN (code -1) for any code not
 * listed.
 */
package fnb.frame;

public enum FrameSubclass {
  NEW((byte) 0x01),
  PING((byte) 0x02),
  PONG((byte) 0x03),
  ACK((byte) 0x04),
  HANGUP((byte) 0x05),
  REJECT((byte) 0x06),
  ACCEPT((byte) 0x07),
  AUTHREQ((byte) 0x08),
  AUTHREP((byte) 0x09),
  INVAL((byte) 0x0a),
  LAGRQ((byte) 0x0b),
  LAGRP((byte) 0x0c),
  REGREQ((byte) 0x0d),
  REGAUTH((byte) 0x0e),
  REGACK((byte) 0x0f),
  REGREJ((byte) 0x10),
  REGREL((byte) 0x11),
  VNAK((byte) 0x12),
  TXREQ((byte) 0x16),
  POKE((byte) 0x1e),
  UNSUPPORT((byte) 0x21),
  CALL_TOKEN((byte) 0x28),
  UNKNOWN((byte) -1);

  public final byte code;

  FrameSubclass(byte code) {
    this.code = code;
  }

  /**
   * Scans the constants in order and returns the first equal code; a byte 0xff is -1, so it
   * matches UNKNOWN itself.
   */
  public static FrameSubclass fromCode(byte code) {
    for (FrameSubclass subclass : values()) {
      if (subclass.code == code) {
        return subclass;
      }
    }
    return UNKNOWN;
  }
}
