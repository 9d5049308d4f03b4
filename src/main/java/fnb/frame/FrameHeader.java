/*
 * Decodes the fixed 12-byte header at the given offset of a received frame into immutable fields.
 * The caller must supply at least offset + 12 bytes; IaxFrame.parse checks the length before
 * calling.
 */
package fnb.frame;

public final class FrameHeader {
  public final int sourceCallNumber;
  public final int destCallNumber;
  public final boolean fullFrame;
  public final byte outSeqNo;
  public final byte inSeqNo;
  public final byte frameTypeCode;
  public final FrameSubclass subclass;
  public final int timestamp;

  FrameHeader(byte[] frame, int offset) {
    // Each call number is 15 bits because the top bit of its first byte is masked off, e.g. bytes
    // 0x81,0x02 give 0x0102 = 258.
    sourceCallNumber = ((((int) frame[offset]) & 0x7f) << 8) + ((int) frame[offset + 1] & 0xff);
    destCallNumber = ((((int) frame[offset + 2]) & 0x7f) << 8) + ((int) frame[offset + 3] & 0xff);
    fullFrame = ((frame[offset + 2] & 0x80) == 0x80);
    outSeqNo = frame[offset + 8];
    inSeqNo = frame[offset + 9];
    frameTypeCode = frame[offset + 10];
    subclass = FrameSubclass.fromCode(frame[offset + 11]);
    // The timestamp is big-endian across bytes 4 to 7.
    timestamp =
        (((int) frame[offset + 4] & 0xff) << 24)
            + (((int) frame[offset + 5] & 0xff) << 16)
            + (((int) frame[offset + 6] & 0xff) << 8)
            + ((int) frame[offset + 7] & 0xff);
  }
}
