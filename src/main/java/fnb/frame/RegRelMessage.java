/*
 * Builds an outgoing REGREL frame from a Session and a username, optionally with an MD5 result
 * answering a REGAUTH challenge; serialize passes the username and then that result to
 * encodeElements.
 */
package fnb.frame;

import fnb.session.Session;
import iax.element.Md5ResultElement;
import iax.element.UsernameElement;

public class RegRelMessage extends IaxFrame {
	private static final String TAG18 = RegRelMessage.class.getSimpleName();
	private final UsernameElement username;
	private final Md5ResultElement response;

	public RegRelMessage(final Session session, final String name) {
		super(FrameSubclass.REGREL, session.id, session.status, session.expectedSequence, session.unackedCount, session.elapsedMillis());
		this.username = new UsernameElement(name);
		this.response = null;
	}

	public RegRelMessage(final Session session, final String name, final String response, final RegAuthMessage regauth) {
		super(FrameSubclass.REGREL, session.id, session.status, session.expectedSequence, session.unackedCount, session.elapsedMillis());
		this.username = new UsernameElement(name);
		// Combines the given response string with the challenge carried by the REGAUTH, so regauth
		// and its challenge must both be non-null.
		this.response = new Md5ResultElement(response, regauth.challenge.challenge);
	}

	@Override
	public final byte[] serialize() {
		return this.encodeElements(this.username, this.response);
	}
}
