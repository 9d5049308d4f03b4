/*
 * Models a LAGRQ frame that has no elements: parse copies a received header's fields into it, and
 * serialize encodes an empty element list.
 */
package fnb.frame;

public class LagRequestMessage extends IaxFrame {
	private static final String TAG8 = LagRequestMessage.class.getSimpleName();

	private LagRequestMessage(FrameHeader header) {
		super(FrameSubclass.LAGRQ, header.sourceCallNumber, header.destCallNumber, header.inSeqNo, header.outSeqNo, header.timestamp);
	}

	public static LagRequestMessage parse(FrameHeader header) {
		return new LagRequestMessage(header);
	}

	@Override
	public final byte[] serialize() {
		return this.encodeElements();
	}
}
