/*
 * Models a POKE frame with no elements. One constructor fills the header from a Session's id,
 * status, counters and elapsed time for sending, and the other uses a received header through
 * parse. serialize encodes an empty element list.
 */
package fnb.frame;

import fnb.session.Session;

public class PokeMessage extends IaxFrame {
	private static final String TAG11 = PokeMessage.class.getSimpleName();

	public PokeMessage(final Session session) {
		super(FrameSubclass.POKE, session.id, session.status, session.expectedSequence, session.unackedCount, session.elapsedMillis());
	}

	private PokeMessage(FrameHeader header) {
		super(FrameSubclass.POKE, header.sourceCallNumber, header.destCallNumber, header.inSeqNo, header.outSeqNo, header.timestamp);
	}

	public static PokeMessage parse(FrameHeader header) {
		return new PokeMessage(header);
	}

	@Override
	public final byte[] serialize() {
		return this.encodeElements();
	}
}
