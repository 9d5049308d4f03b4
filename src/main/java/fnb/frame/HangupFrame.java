/*
 * Builds HANGUP frames of the IAX type in two ways: from a live session for sending, or from a
 * parsed header and its element list on receipt. Both hold an optional cause text and cause code,
 * and serialize writes them after the header through encodeElements, which skips either one that
 * is null.
 */
package fnb.frame;

import iax.element.Cause;
import iax.element.CauseCode;
import iax.element.CauseValue;
import iax.element.Element;
import fnb.session.Session;
import java.util.List;

public class HangupFrame extends IaxFrame {
  private static final String TAG = HangupFrame.class.getSimpleName();
  public final Cause cause;
  public final CauseCode causeCode;

  /** Creates a new outgoing HANGUP frame. */
  public HangupFrame(Session session, String causeMessage, CauseValue causeCode) {
    // Session values fill the base slots in order: id as source call number, status as destination
    // call number, expectedSequence as inbound and unackedCount as outbound sequence byte, and
    // elapsed milliseconds as timestamp.
    super(
        FrameSubclass.HANGUP,
        session.id,
        session.status,
        session.expectedSequence,
        session.unackedCount,
        session.elapsedMillis());
    cause = new Cause(causeMessage);
    // A null cause value leaves the cause code out of the serialized frame.
    this.causeCode = (causeCode == null) ? null : new CauseCode(causeCode);
  }

  private HangupFrame(FrameHeader header, Cause cause, CauseCode causeCode) {
    // The received header's call numbers, sequence bytes and timestamp pass through unchanged.
    super(
        FrameSubclass.HANGUP,
        header.sourceCallNumber,
        header.destCallNumber,
        header.inSeqNo,
        header.outSeqNo,
        header.timestamp);
    this.cause = cause;
    this.causeCode = causeCode;
  }

  public static HangupFrame parse(FrameHeader header, final List<Element> elements) {
    Cause cause = null;
    CauseCode causeCode = null;

    // If an element type appears twice, the last one wins; element types other than CAUSE and
    // CAUSECODE are ignored.
    for (Element element : elements) {
      switch (element.type) {
        case CAUSE:
          cause = (Cause) element;
          break;
        case CAUSECODE:
          causeCode = (CauseCode) element;
          break;
      }
    }
    return new HangupFrame(header, cause, causeCode);
  }

  @Override
  public final byte[] serialize() {
    return encodeElements(cause, causeCode);
  }
}
