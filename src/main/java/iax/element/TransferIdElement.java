/*
 * Holds a 32-bit TRANSFERID parsed big-endian from four frame bytes and encodes it as a six-byte
 * element: the type code, the length and those four bytes.
 */
package iax.element;

public class TransferIdElement extends Element {
  private static final String TAG = TransferIdElement.class.getSimpleName();

  private final long transferId;

  private TransferIdElement(long transferId) {
    super(IeType.TRANSFERID, 4);
    this.transferId = transferId;
  }

  public static TransferIdElement parse(byte[] frame, int offset) {
    // Long arithmetic keeps the value unsigned, e.g. bytes 0xff,0x00,0x00,0x01 give 4278190081
    // rather than a negative int.
    long transferId =
        ((((long) frame[offset] & 0xff) << 8 | ((long) frame[offset + 1] & 0xff)) << 8
                    | ((long) frame[offset + 2] & 0xff))
                << 8
            | ((long) frame[offset + 3] & 0xff);
    return new TransferIdElement(transferId);
  }

  @Override
  public final byte[] encode() {
    byte[] returnedArray;
    (returnedArray = new byte[6])[5] = (byte) (this.transferId & 255L);
    (returnedArray = returnedArray)[4] = (byte) ((this.transferId >>> 8) & 255L);
    (returnedArray = returnedArray)[3] = (byte) ((this.transferId >>> 16) & 255L);
    (returnedArray = returnedArray)[2] = (byte) ((this.transferId >>> 24) & 255L);
    returnedArray[0] = type.code;
    // The length set by the constructor is 4, matching the four data bytes.
    returnedArray[1] = (byte) length;
    return returnedArray;
  }
}
