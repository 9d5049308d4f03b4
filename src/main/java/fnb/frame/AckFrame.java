/*
 * Acknowledgement message with no information elements. It is built either from explicit call
 * numbers, sequence numbers and timestamp, or from a parsed header.
 */
package fnb.frame;

public class AckFrame extends IaxFrame {
    private static final String TAG = AckFrame.class.getSimpleName();

    public AckFrame(int src, int dst, byte iSeq, byte oSeq, int t) {
        super(FrameSubclass.ACK, src, dst, iSeq, oSeq, t);
    }

    private AckFrame(FrameHeader h) {
        super(FrameSubclass.ACK, h.sourceCallNumber, h.destCallNumber, h.inSeqNo, h.outSeqNo, h.timestamp);
    }

    public static AckFrame fromHeader(FrameHeader h) {
        return new AckFrame(h);
    }

    @Override
    public final byte[] serialize() {
        return encodeElements();
    }
}
