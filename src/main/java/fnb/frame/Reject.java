/*
 * Builds and parses reject messages. Outgoing ones take a text cause and an optional numeric cause
 * code from the caller, plus the session's counters. Received ones are rebuilt from the parsed
 * element list, and serialize encodes both elements.
 */
package fnb.frame;

import iax.element.Cause;
import iax.element.CauseCode;
import iax.element.CauseValue;
import iax.element.Element;

import java.util.List;

/**
 * Reject message with a cause and an optional cause code.
 */
public class Reject extends IaxFrame {
    private static final String TAG = Reject.class.getSimpleName();

    public Reject(fnb.session.Session session, String cause, CauseValue causeCode) {
        super(FrameSubclass.REJECT, session.id,
                session.status,
                session.expectedSequence, session.unackedCount, session.elapsedMillis());

        causeIe = new Cause(cause);
        // A null cause code leaves causeCodeIe null instead of wrapping it.
        causeCodeIe = (causeCode == null) ? null : new CauseCode(causeCode);
    }

    private Reject(FrameHeader h, Cause causeIe, CauseCode causeCodeIe) {
        super(FrameSubclass.REJECT, h.sourceCallNumber, h.destCallNumber, h.inSeqNo, h.outSeqNo, h.timestamp);
        this.causeIe = causeIe;
        this.causeCodeIe = causeCodeIe;
    }

    /**
     * Unlike the other parsers, this one never returns null. A missing CAUSE or CAUSECODE leaves
     * that field null, and a repeated type keeps the last element.
     */
    public static Reject parse(FrameHeader h, List<Element> elements) {
        Cause causeIe = null;
        CauseCode causeCodeIe = null;

        for (Element e : elements) {
            switch (e.type) {
                case CAUSE:        causeIe = (Cause) e; break;
                case CAUSECODE:    causeCodeIe = (CauseCode) e; break;
                default:           break;
            }
        }
        return new Reject(h, causeIe, causeCodeIe);
    }

    @Override
    public final byte[] serialize() {
        return encodeElements(causeIe, causeCodeIe);
    }

    public final Cause causeIe;

    // Numeric cause code; may be null
    public final CauseCode causeCodeIe;
}
