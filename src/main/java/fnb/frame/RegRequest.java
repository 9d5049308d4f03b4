package fnb.frame;

import iax.element.Md5ResultElement;
import iax.element.RefreshElement;
import iax.element.TokenElement;
import iax.element.UsernameElement;

/**
 * Registration request.
 *
 * It is sent in two forms: first without a digest, carrying a refresh
 * interval and a call token, and then with the MD5 digest computed from the
 * challenge received from the server.
 */
public class RegRequest extends IaxFrame {
    private static final String TAG = RegRequest.class.getSimpleName();

    // MD5 RESULT: digest of the password and the server's challenge
    private final Md5ResultElement digestIe;

    // First form: no digest, refresh interval of 60 and the given call token.
    public RegRequest(fnb.session.Session session, String username, TokenElement tokenIe) {
        // Call numbers, sequence numbers and timestamp are read from the session when the frame is
        // built, not when it is serialized.
        super(FrameSubclass.REGREQ, session.id,
                session.status,
                session.expectedSequence, session.unackedCount, session.elapsedMillis());
        this.nameIe = new UsernameElement(username);
        // The first form always asks for a refresh interval of 60.
        this.capabilityIe = new RefreshElement(60);
        this.digestIe = null;
        this.tokenIe = tokenIe;
    }

    // Second form: carries the MD5 digest built from the password and the
    // challenge of the given registration message.
    public RegRequest(fnb.session.Session session, String username, String password, RegAuthMessage regAuth) {
        super(FrameSubclass.REGREQ, session.id,
                session.status,
                session.expectedSequence, session.unackedCount, session.elapsedMillis());
        this.nameIe = new UsernameElement(username);
        // The digest is fixed here from the password and this challenge, so a new challenge needs
        // a new RegRequest.
        this.digestIe = new Md5ResultElement(password, regAuth.challenge.challenge);
        this.capabilityIe = null;
        this.tokenIe = null;
    }

    @Override
    public final byte[] serialize() {
        // Each form sets exactly two of these four elements and leaves the other two null.
        return encodeElements(nameIe, digestIe, capabilityIe, tokenIe);
    }

    // USERNAME
    private final UsernameElement nameIe;

    // REFRESH: registration refresh interval
    private final RefreshElement capabilityIe;

    // CALLTOKEN
    private final TokenElement tokenIe;
}
