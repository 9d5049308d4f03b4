/*
 * Tracks one call's id, status, kind and two byte counters that outgoing frames copy into their
 * headers. onReceive and onSend update the counters and the activity time as frames pass.
 */
package fnb.session;

import fnb.frame.CallToken;
import fnb.frame.Frame;
import fnb.frame.FrameSubclass;
import fnb.frame.FrameType;
import fnb.frame.IaxFrame;

public class Session {
	private static final String TAG = Session.class.getSimpleName();
	public final int id;
	public int status;
	public final long createdTime;	// millis() at creation
	public final int kind;

	// counters
	public byte unackedCount = 0;
	public byte expectedSequence = 0;

	protected long lastActivityTime = 0;

	public Session(int id, int status, int kind) {
		this.id = id;
		this.status = status;
		this.createdTime = System.currentTimeMillis();
		this.kind = kind;
		this.lastActivityTime = System.currentTimeMillis();
	}

	public final int elapsedMillis() {
		// The result is truncated to int, so it wraps negative after about 24.8 days.
		return (int) (System.currentTimeMillis() - this.createdTime);
	}

	public final void onReceive(final Frame incoming) {
		if (incoming != null) {
			lastActivityTime = System.currentTimeMillis();
			// Keeps the highest received oSeqNo plus one: oSeqNo 4 with expectedSequence 3 gives
			// 5. A CallToken then resets status and both counters to 0.
			this.expectedSequence = (byte) (incoming.oSeqNo + 1 > this.expectedSequence ? incoming.oSeqNo + 1 : this.expectedSequence);

			if (incoming instanceof CallToken) {
				this.status = 0;
				this.expectedSequence = 0;
				this.unackedCount = 0;
			}
		}
	}

	public final void onSend(final Frame outgoing) {
		lastActivityTime = System.currentTimeMillis();
		// Every outgoing frame except an IAX ACK counts as unacknowledged.
		if (outgoing.frameType != FrameType.IAX || ((IaxFrame) outgoing).subclass != FrameSubclass.ACK) {
			this.unackedCount += 1;
		}
	}
}
