/*
 * Represents a DTMF frame whose only content is the digit byte at header offset 11. Outgoing
 * frames take call numbers, sequence counters and elapsed time from the session. Received ones are
 * decoded through DtmfHeader, and serialize writes the 12-byte header from the fields.
 */
package fnb.frame;

import java.io.ByteArrayOutputStream;

public class DtmfFrame extends Frame {
    private static final String TAG = DtmfFrame.class.getSimpleName();

    public DtmfFrame(fnb.session.NamedSession session, byte digit) {
        super(FrameType.DTMF, session.id,
                session.status,
                session.expectedSequence, session.unackedCount);
        this.digit = digit;
        this.timestamp = session.elapsedMillis();
        this.fullFrame = false;
    }

    private DtmfFrame(DtmfHeader h) {
        super(FrameType.DTMF, h.srcCallNo, h.dstCallNo, h.iSeqNo, h.oSeqNo);
        this.digit = h.digit;
        this.timestamp = h.timestamp;
        this.fullFrame = false;
    }

    /**
     * Returns null for fewer than 12 bytes. Bytes past the header are not read here, so a longer
     * input still yields a frame.
     */
    public static DtmfFrame parse(byte[] bytes, final int offset, final int len) {
        assert bytes != null : "Invalid byte array";
        assert offset >= 0 : "Invalid offset";
        assert offset + len <= bytes.length : "Invalid length";

        if (len < 12) {
            return null;
        } else {
            DtmfHeader h = new DtmfHeader(bytes, offset);
            return new DtmfFrame(h);
        }
    }

    /** The DTMF digit */
    public final byte digit;

    /** The timestamp in milliseconds of the frame */
    public final int timestamp;

    public final boolean fullFrame;

    @Override
    public final byte[] serialize() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // Source call number (2 bytes)
            bytes.write((byte) (((srcCallNo >>> 8) & 127) | 128));
            bytes.write((byte) (srcCallNo & 255));
            // Destination call number (2 bytes)
            bytes.write((byte) (((dstCallNo >>> 8) & 127) | (fullFrame ? 128 : 0)));
            bytes.write((byte) (dstCallNo & 255));
            // 4, 5, 6 & 7 - Timestamp
            bytes.write((byte) (timestamp >>> 24));
            bytes.write((byte) (timestamp >>> 16));
            bytes.write((byte) (timestamp >>>  8));
            bytes.write((byte) (timestamp & 255));
            // 8 & 9 - oSeqNo, iSeqNo
            bytes.write(oSeqNo);
            bytes.write(iSeqNo);
            // 10 - Frame type
            bytes.write(FrameType.DTMF.code);
            // 11 - Digit
            bytes.write(digit);
        } catch (Throwable e) {
            // ignored
        }
        return bytes.toByteArray();
    }
}
