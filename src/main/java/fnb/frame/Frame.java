package fnb.frame;

/**
 * Base class of all frames: frame type, call numbers and sequence numbers.
 */
public class Frame extends DelayedFrame {
    private static final String TAG = Frame.class.getSimpleName();

    /** See {@link FrameType} */
    public final FrameType frameType;
    /** Source call number */
    public final int srcCallNo;
    /** Destination call number */
    public final int dstCallNo;

    public final byte  iSeqNo;
    public final byte  oSeqNo;

    public Frame(FrameType frameType, int src, int dst, byte iSeq, byte oSeq) {
        // Uses the current wall-clock time as the delay deadline, so such a frame is due at once.
        this(frameType, src, dst, iSeq, oSeq, System.currentTimeMillis());
    }

    public Frame(FrameType frameType, int src, int dst, byte iSeq, byte oSeq, long t) {
        super(t);
        // A null type maps to UNKNOWN, so frameType is never null.
        this.frameType = (frameType == null) ? FrameType.UNKNOWN : frameType;
        this.srcCallNo = src;
        this.dstCallNo = dst;
        this.iSeqNo = iSeq;
        this.oSeqNo = oSeq;
    }

    /** De-serializes a received byte array; the frame type is read from byte 10 after the offset. */
    public static Frame parseFrame(byte[] bytes, final int ix, final int len) {
        assert bytes != null : "Invalid byte array";
        assert ix >= 0 : "Invalid offset";
        assert ix + len <= bytes.length : "Invalid length";

        if (len < 12) {
            return null;
        } else {
            Frame f;
            // Dispatches on byte 10. Unlisted types give null, as does any len under 12.
            switch (FrameType.fromCode(bytes[ix + 10])) {
                case DTMF:       f = DtmfFrame.parse(bytes, ix, len);      break;
                case VOICE:      f = VoiceFrame.parse(bytes, ix, len);     break;
                case CONTROL:    f = ControlFrame.parse(bytes, ix, len);   break;
                case IAX:        f = IaxFrame.parse(bytes, ix, len);       break;
                default:         f = null;
            }
            return f;
        }
    }

    public byte[] serialize() {
        // Base frames encode to an empty array; subclasses override this.
        return (new byte[0]);
    }
}
