package fnb.frame;

/**
 * A PING frame with no elements. It can be built from a session to send, or parsed from a header.
 */
public class PingMessage extends IaxFrame {
	private static final String TAG10 = PingMessage.class.getSimpleName();

	public PingMessage(final fnb.session.Session session) {
		super(FrameSubclass.PING, session.id, session.status, session.expectedSequence, session.unackedCount, session.elapsedMillis());
	}

	private PingMessage(FrameHeader header) {
		super(FrameSubclass.PING, header.sourceCallNumber, header.destCallNumber, header.inSeqNo, header.outSeqNo, header.timestamp);
	}

	public static PingMessage parse(FrameHeader header) {
		return new PingMessage(header);
	}

	@Override
	public final byte[] serialize() {
		return this.encodeElements();
	}
}
