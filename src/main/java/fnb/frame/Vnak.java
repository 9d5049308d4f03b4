/*
 * VNAK message carrying no information elements; it is only created from a parsed header.
 */
package fnb.frame;

/**
 * VNAK message.
 */
public class Vnak extends IaxFrame {
    private static final String TAG = Vnak.class.getSimpleName();

    // This message has no IEs.

    private Vnak(FrameHeader h) {
        super(FrameSubclass.VNAK, h.sourceCallNumber, h.destCallNumber, h.inSeqNo, h.outSeqNo, h.timestamp);
    }

    public static Vnak fromHeader(FrameHeader h) {
        return new Vnak(h);
    }

    @Override
    public final byte[] serialize() {
        return encodeElements();
    }

    @Override
    public String toString() {
        // Prints the call numbers and both sequence numbers as signed bytes, so a sequence number
        // of 200 shows as -56.
        return "VNAK srcCallNo:" + srcCallNo + " destCallNo:" + dstCallNo + " iSeqNo:" + iSeqNo + " oSeqNo:" + oSeqNo;
    }
}
