package fnb.frame;

public final class ControlHeader {
    /** Source Call Number is the low 15 bits of the first 16-bit integer */
    public final int srcCallNo;
    /** Destination Call Number is the low 15 bits of the second 16-bit integer */
    public final int dstCallNo;
    /** Top bit of the destination call number field */
    public final boolean fullFrame;
    /** Unsigned integer */
    public final byte oSeqNo;
    /** Unsigned integer */
    public final byte iSeqNo;
    /** See {@link FrameType} */
    public final byte frameType;
    /** See {@link ControlType} */
    public final ControlType controlType;
    /** The timestamp for this frame */
    public final int timestamp;

    /**
     * Reads 12 bytes from ix without a length check of its own. controlType is UNKNOWN for
     * unlisted codes.
     */
    ControlHeader(final byte[] raw, final int ix) {
        //
        // Call numbers
        //
        srcCallNo = ((raw[ix + 0] & 0x7f) << 8) + (raw[ix + 1] & 0xff);
        // The 0x7f mask keeps 15 bits. For example, bytes 0x80 and 0x05 give 5, with fullFrame
        // true.
        dstCallNo = ((raw[ix + 2] & 0x7f) << 8) + (raw[ix + 3] & 0xff);
        fullFrame = (raw[ix + 2] & 0x80) == 0x80;

        //
        // oSeqNo, iSeqNo
        //
        oSeqNo = raw[ix + 8];
        iSeqNo = raw[ix + 9];

        //
        // Determine the frame type
        //
        frameType = raw[ix + 10];

        //
        // Determine the control subclass
        //
        controlType = ControlType.fromCode(raw[ix + 11]);

        //
        // Timestamps: big-endian order
        //
        timestamp =   ((raw[ix +  4] & 0xff) << 24)
                + ((raw[ix +  5] & 0xff) << 16)
                + ((raw[ix +  6] & 0xff) <<  8)
                + ((raw[ix +  7] & 0xff)      );
    }

}
