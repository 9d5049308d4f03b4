/*
 * Wraps a received call-token message. parse picks the TOKEN element out of the parsed element
 * list and keeps it as a public field for later requests to reuse.
 */
package fnb.frame;

import iax.element.Element;
import iax.element.TokenElement;

import java.util.Iterator;
import java.util.List;

public class CallToken extends IaxFrame {
    private static final String TAG = CallToken.class.getSimpleName();

    private CallToken(FrameHeader h, TokenElement tokenIe) {
        super(FrameSubclass.CALL_TOKEN, h.sourceCallNumber, h.destCallNumber, h.inSeqNo, h.outSeqNo, h.timestamp);
        this.tokenIe = tokenIe;
    }

    /**
     * Returns null when no TOKEN element is present; with several, the last one in the list wins.
     */
    public static CallToken parse(FrameHeader h, List<Element> elements) {
        CallToken    callToken = null;
        TokenElement    tokenIe = null;
        for (Iterator<Element> i = elements.iterator(); i.hasNext(); ) {
            Element e = i.next();
            switch (e.type) {
                case TOKEN:        tokenIe = (TokenElement) e; break;
                default:           break;
            }
        }
        if (tokenIe != null) {
            callToken = new CallToken(h, tokenIe);
        }
        return callToken;
    }

    public final TokenElement tokenIe;
}
