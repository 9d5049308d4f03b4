/*
 * Models control frames, which are sent as a bare 12-byte header with the subclass in its last
 * byte. parse checks the length, decodes the header through ControlHeader, walks any trailing
 * elements and then hands the header to a factory chosen by control type. serialize writes the
 * same layout back from the fields.
 */
package fnb.frame;

import iax.element.Element;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Control frame: a 12-byte header whose last byte is the control subclass.
 */
public class ControlFrame extends Frame {
    private static final String TAG = ControlFrame.class.getSimpleName();

    /** The timestamp in milliseconds of the frame */
    public final int timestamp;
    public final boolean fullFrame;
    public final ControlType  controlType;

    public ControlFrame(ControlHeader h) {
        super(FrameType.CONTROL, h.srcCallNo, h.dstCallNo, h.iSeqNo, h.oSeqNo);
        controlType = h.controlType;
        this.timestamp = h.timestamp;
        this.fullFrame = false;

    }

    public ControlFrame(ControlType controlType, fnb.session.Session session) {
        super(FrameType.CONTROL, session.id,
                session.status,
                session.expectedSequence, session.unackedCount);
        this.controlType = controlType;
        this.timestamp = session.elapsedMillis();
        this.fullFrame = false;

    }

    /**
     * Inputs shorter than 12 bytes yield null rather than an exception; the asserts run only when
     * assertions are enabled.
     */
    public static ControlFrame parse(byte[] bytes, int offset, int len) {
        assert bytes != null : "Invalid byte array";
        assert offset >= 0 : "Invalid offset";
        assert offset + len <= bytes.length : "Invalid length";

        if (len < 12) {
            return null;
        } else {
            ControlHeader h = new ControlHeader(bytes, offset);

            // Look for any elements beyond the 12-byte header.
            // Each Element must return its length so we know how many bytes to skip to parse the next Element.
            List<Element> list = new ArrayList<Element>();
            // Each element takes a 2-byte type and length prefix plus its data, so the index
            // advances by 2 + e.length. For example, an element of length 4 at offset 12 moves i
            // to 18. A null from parseElement stops the walk.
            for (int i = offset + 12; i < offset + len; ) {
                Element e = Element.parseElement(bytes, i, offset + len);
                if (e == null)   break;
                list.add(e);
                i += 2 + e.length;
            }

            // Types without a case here, including UNKNOWN for unrecognised codes, fall through to
            // a plain ControlFrame.
            switch (h.controlType) {
                case RINGING:        return Ringing.fromHeader(h);
                case ANSWER:         return Answer.fromHeader(h);
                case PROGRESS:       return WrappedMessage.wrap(h);
                case STOP_SOUNDS:    return StopSounds.fromHeader(h);
                case VIDUPDATE:      return new ControlFrame(h);
                case SRCUPDATE:      return new ControlFrame(h);
            }

            return new ControlFrame(h);
        }
    }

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
            bytes.write(FrameType.CONTROL.code);
            // 11 - Subframe type
            bytes.write(controlType.code);
        } catch (Throwable e) {
            // ignored
        }
        return bytes.toByteArray();
    }
}
