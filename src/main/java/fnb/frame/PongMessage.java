/*
 * Models a PONG frame without elements: it is built either from a Session's id, status, sequence
 * counters and elapsed time when replying, or from a received header by parse. serialize produces
 * an empty element encoding.
 */
package fnb.frame;

import fnb.session.Session;

public class PongMessage extends IaxFrame {
	private static final String TAG12 = PongMessage.class.getSimpleName();

	public PongMessage(final Session session) {
		super(FrameSubclass.PONG, session.id, session.status, session.expectedSequence, session.unackedCount, session.elapsedMillis());
	}

	private PongMessage(FrameHeader header) {
		super(FrameSubclass.PONG, header.sourceCallNumber, header.destCallNumber, header.inSeqNo, header.outSeqNo, header.timestamp);
	}

	public static PongMessage parse(FrameHeader header) {
		return new PongMessage(header);
	}

	@Override
	public final byte[] serialize() {
		return this.encodeElements();
	}
}
