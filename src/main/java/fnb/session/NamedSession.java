/*
 * A Session of kind NAMED that also acts as a CallParty: it reports a trimmed display name and no
 * number, and keeps the peer's CodecType.
 */
package fnb.session;

import app.call.CallParty;
import fnb.frame.CodecType;

public class NamedSession extends Session implements CallParty {
	private static final String TAG5 = NamedSession.class.getSimpleName();
	private long lastSeenTime = 0L;
	public final CodecType peer;
	private long lastPollTime = -60000L;

	private String name = "";

	public NamedSession(int id, int status, final CodecType peer) {
		super(id, status, CallType.NAMED);
		this.peer = peer;
	}

	/**
	 * Null becomes the empty string, so getName never returns null.
	 */
	public final void setName(String name) {
		this.name = name == null ? "" : name.trim();
	}

	@Override
	public final String getNumber() {
		return null;
	}

	@Override
	public final String getName() {
		return name == null ? "" : name;
	}
}
