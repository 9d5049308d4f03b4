/*
 * Models a received REGAUTH frame and exposes its username, authentication methods and challenge
 * as public fields; parse is the only way to build one.
 */
package fnb.frame;

import iax.element.AuthMethodsElement;
import iax.element.Challenge;
import iax.element.Element;
import iax.element.UsernameElement;

import java.util.List;

public class RegAuthMessage extends IaxFrame {
	private static final String TAG16 = RegAuthMessage.class.getSimpleName();
	public final UsernameElement username;
	public final AuthMethodsElement authMethods;
	/**
	 * This field is null when no CHALLENGE element arrived. RegRelMessage's response constructor
	 * reads challenge.challenge from it, so that path needs an instance parsed with a challenge.
	 */
	public final Challenge challenge;

	private RegAuthMessage(FrameHeader header, UsernameElement username, AuthMethodsElement authMethods, Challenge challenge) {
		super(FrameSubclass.REGAUTH, header.sourceCallNumber, header.destCallNumber, header.inSeqNo, header.outSeqNo, header.timestamp);
		this.username = username;
		this.authMethods = authMethods;
		this.challenge = challenge;
	}

	public static RegAuthMessage parse(FrameHeader header, List<Element> elements) {
		UsernameElement username = null;
		AuthMethodsElement authMethods = null;
		Challenge challenge = null;
		for (final Element element : elements) {
			switch(element.type) {
				case USERNAME:
                    username = (UsernameElement) element;
                    break;
				case AUTHMETHODS:
                    authMethods = (AuthMethodsElement) element;
                    break;
				case CHALLENGE:
                    challenge = (Challenge) element;
                    break;
				default:
					break;
			}
		}

		// Username and auth methods are required, so a frame missing either parses to null; a
		// repeated element keeps its last value.
		return (username == null || authMethods == null) ? null : new RegAuthMessage(header, username, authMethods, challenge);
	}
}
