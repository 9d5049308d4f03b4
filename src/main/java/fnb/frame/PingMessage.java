package fnb.frame;

/**
 * A PING frame with no elements that is only ever built by parsing a header.
 */
public class PingMessage extends IaxFrame {
	private static final String TAG10 = PingMessage.class.getSimpleName();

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
