/*
 * Builds the outgoing authentication reply. The session supplies the call numbers, sequence
 * counters and elapsed time. The reply carries the username and an MD5 result computed from the
 * password and the challenge of a received AuthReq.
 */
package fnb.frame;

import iax.element.Md5ResultElement;
import iax.element.RefreshElement;
import iax.element.UsernameElement;

public class AuthRep extends IaxFrame {
    private static final String TAG = AuthRep.class.getSimpleName();

    public AuthRep(fnb.session.Session session, String username, String password, AuthReq authReq) {
        super(FrameSubclass.AUTHREP, session.id,
                session.status,
                session.expectedSequence, session.unackedCount, session.elapsedMillis());
        this.usernameIe = new UsernameElement(username);
        // The request's challenge element is dereferenced here, so the AuthReq passed in must
        // carry one.
        this.digestIe = new Md5ResultElement(password, authReq.challengeIe.challenge);
        this.capabilityIe = null;
    }

    @Override
    public final byte[] serialize() {
        return encodeElements(usernameIe, digestIe, capabilityIe);
    }

    // USERNAME
    private final UsernameElement usernameIe;

    // MD5 RESULT: digest of the password and the challenge of the request
    private final Md5ResultElement digestIe;

    // REFRESH; not sent in this message
    private final RefreshElement capabilityIe;
}
