/*
 * Keeps sessions in a concurrent map keyed by session id and hands out ids from a counter whose
 * first value is 1. Both public methods are synchronized, so lookup and insertion happen as one
 * step.
 */
package fnb.session;

import fnb.frame.CodecType;
import fnb.frame.Frame;
import fnb.frame.FrameSubclass;
import fnb.frame.FrameType;
import fnb.frame.IaxFrame;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SessionTable {
	private Map<Integer, Session> sessions;
	private AtomicInteger nextId;

	public SessionTable() {
		sessions = new ConcurrentHashMap<Integer, Session>();
		nextId = new AtomicInteger(0);
	}

	private synchronized Session findSession(final int key) {
		return sessions.get(key);
	}

	public final synchronized Session findOrCreateSession(final int kind, final int status, final Frame frame, final CodecType peer) {
		// by source call number
		Session session = findSession(kind);
		// The lookup key is kind. When nothing matches, an IAX NEW frame yields a NamedSession and
		// anything else a GENERIC Session, stored under its new id; either way, status is
		// overwritten with the given value.
		if (session == null) {
			if (frame != null && frame.frameType == FrameType.IAX && ((IaxFrame) frame).subclass == FrameSubclass.NEW) {
				session = new NamedSession(nextId.incrementAndGet(), status, peer);
			} else {
				session = new Session(nextId.incrementAndGet(), status, CallType.GENERIC);
			}
			sessions.put(session.id, session);
		}
		session.status = status;
		return session;
	}

	public final synchronized Session findOrCreateRootSession(final int kind, final CodecType peer) {
		// Looks up key 0. A new session's class follows kind (InitialSession, NamedSession or
		// plain Session), and its status is reset to 0.
		Session session = findSession(0);
		if (session == null) {
			if (kind == CallType.INITIAL) {
				session = new InitialSession(nextId.incrementAndGet());
			} else if (kind == CallType.NAMED){
				session = new NamedSession(nextId.incrementAndGet(), 0, peer);
			} else {
				session = new Session(nextId.incrementAndGet(), 0, kind);
			}
			sessions.put(session.id, session);
		}
		session.status = 0;
		return session;
	}

}
