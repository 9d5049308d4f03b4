/*
 * Turns the header and element list of a received authentication request into an AuthReq. Its
 * username, authentication methods and optional challenge are exposed as public fields for the
 * reply to read.
 */
package fnb.frame;

import iax.element.AuthMethodsElement;
import iax.element.Challenge;
import iax.element.Element;
import iax.element.UsernameElement;

import java.util.Iterator;
import java.util.List;

/**
 * Authentication request. It needs a username and the authentication methods;
 * the challenge is optional.
 */
public class AuthReq extends IaxFrame {
    private static final String TAG = AuthReq.class.getSimpleName();

    private AuthReq(FrameHeader h, UsernameElement usernameIe, AuthMethodsElement authMethodsIe, Challenge challengeIe) {
        super(FrameSubclass.AUTHREQ, h.sourceCallNumber, h.destCallNumber, h.inSeqNo, h.outSeqNo, h.timestamp);
        this.usernameIe = usernameIe;
        this.authMethodsIe = authMethodsIe;
        this.challengeIe = challengeIe;
    }

    /**
     * Scans every element once, and when a type repeats, the later element replaces the earlier.
     * Returns null, not a partial frame, unless both USERNAME and AUTHMETHODS were found. A
     * missing CHALLENGE leaves challengeIe null, and element types other than these three are
     * skipped.
     */
    public static AuthReq parse(FrameHeader h, List<Element> elements) {
        AuthReq                 authReq       = null;
        Challenge               challengeIe   = null;
        AuthMethodsElement      authMethodsIe = null;
        UsernameElement         usernameIe    = null;

        for (Iterator<Element> i = elements.iterator(); i.hasNext(); ) {
            Element e = i.next();
            switch (e.type) {
                case CHALLENGE:          challengeIe   = (Challenge) e; break;
                case AUTHMETHODS:        authMethodsIe = (AuthMethodsElement) e; break;
                case USERNAME:           usernameIe    = (UsernameElement) e; break;
                default:                 break;
            }
        }
        if (usernameIe != null && authMethodsIe != null) {
            authReq = new AuthReq(h, usernameIe, authMethodsIe, challengeIe);
        }
        return authReq;
    }

    public final UsernameElement usernameIe;
    public final AuthMethodsElement authMethodsIe;
    /**
     * Null when the request carried no challenge.
     */
    public final Challenge challengeIe;
}
