/*
 * Holds a received MSGCOUNT element: the first data byte is the count of new messages and the
 * second the count of old ones, each 0 to 255.
 */
package iax.element;

public class MsgCountElement extends Element {
  private static final String TAG = MsgCountElement.class.getSimpleName();

  private MsgCountElement(int newMessages, int oldMessages) {
    super(IeType.MSGCOUNT);
    this.newMessages = newMessages;
    this.oldMessages = oldMessages;
    length = (byte) 2;
  }

  public final int newMessages;
  public final int oldMessages;

  public static MsgCountElement parse(byte[] frame, int offset) {
    int newMessages = (int) frame[offset] & 0xff;
    int oldMessages = ((int) frame[offset + 1]) & 0xff;
    return new MsgCountElement(newMessages, oldMessages);
  }
}
