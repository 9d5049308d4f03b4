package fnb.frame;

public class VoiceFrame extends Frame {
    private static final String TAG = VoiceFrame.class.getSimpleName();

    /** Codec of the payload */
    public final CodecType codec;

    public final byte[] payload;

    /** Used for marshalling a sent frame */
    private final byte[] rawBytes;

    /** The timestamp in milliseconds of the voice packet */
    public final int timestamp;

    /** Written as the top bit of the destination call number */
    public final boolean marker;

    /** Builds an outgoing frame from one encoded frame (33 bytes for GSM, 160 for G.711). */
    public VoiceFrame(fnb.session.NamedSession session, byte[] payload, int timestamp) {
        // The base gets 0 as its deadline; the wire timestamp is the separate timestamp field.
        super(FrameType.VOICE, session.id,
                session.status,
                session.expectedSequence, session.unackedCount, 0);
        this.codec = session.peer;
        // Outgoing frames keep only rawBytes, so payload stays null for them.
        this.payload = null;

        this.timestamp = timestamp;

        this.marker = false;

        // 12-byte header followed by the payload
        byte[] raw = new byte[12 + payload.length];

        // 0 & 1 - full frame bit + Source Call Number (15 bits)
        raw[0] = (byte) (((this.srcCallNo >>> 8) & 127) | 128);
        // Call numbers are 15 bits. For example, srcCallNo 0x1234 gives bytes 0x92 and 0x34, with
        // the top bit of the first byte set.
        raw[1] = (byte) (this.srcCallNo & 255);
        // 2 & 3 - Destination Call Number (15 bits)
        raw[2] = (byte) (((this.dstCallNo >>> 8) & 127) | ((this.marker ? 1 : 0) << 7));
        // marker is always false here, so the top bit of byte 2 is always clear.
        raw[3] = (byte) (this.dstCallNo & 255);
        // 4, 5, 6 & 7 - Timestamp
        raw[4] = (byte) (this.timestamp >>> 24);
        // Big-endian: timestamp 0x01020304 is written as 01 02 03 04.
        raw[5] = (byte) (this.timestamp >>> 16);
        raw[6] = (byte) (this.timestamp >>>  8);
        raw[7] = (byte) (this.timestamp & 255);
        // 8 & 9 - oSeqNo, iSeqNo
        raw[8] = this.oSeqNo;
        // oSeqNo goes in byte 8 and iSeqNo in byte 9, the positions VoiceHeader reads them from.
        raw[9] = this.iSeqNo;
        // 10 - Frame type
        raw[10] = FrameType.VOICE.code;
        // 11 - Codec
        raw[11] = this.codec.code;

        // payload
        System.arraycopy(payload, 0, raw, 12, payload.length);

        // Save raw bytes
        rawBytes = raw;
    }

    private VoiceFrame(VoiceHeader h, byte[] p) {
        super(FrameType.VOICE, h.srcCallNo, h.dstCallNo, h.iSeqNo, h.oSeqNo);
        this.codec = h.codec;
        // The payload is copied so the frame does not share the receive buffer.
        this.payload = p.clone();

        this.timestamp = h.timestamp;

        this.marker = false;

        // Parsed frames keep no raw bytes, so serialize() returns null for them.
        rawBytes = null;
    }

    /**
     * De-serializes a received byte array.
     * @param bytes The received byte array
     * @return Returns <code>null</code> if the byte array is too short to be a VoiceFrame
     */
    public static VoiceFrame parse(byte[] bytes, int offset, int len) {
        assert bytes != null : "Invalid byte array";
        assert offset >= 0 : "Invalid offset";
        assert offset + len <= bytes.length : "Invalid length";

        if (len < 12) {
            return null;
        } else {
            VoiceHeader h = new VoiceHeader(bytes, offset);
            // The payload is everything after the 12-byte header; for example, len 45 gives 33
            // bytes.
            byte[] p = new byte[len - 12];
            System.arraycopy(bytes, offset + 12, p, 0, len - 12);
            return new VoiceFrame(h, p);
        }
    }

    @Override
    public final byte[] serialize() {
        return rawBytes;
    }
}
