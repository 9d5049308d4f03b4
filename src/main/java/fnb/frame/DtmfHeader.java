package fnb.frame;

/**
 * The 12-byte header of a DTMF frame.
 */
public final class DtmfHeader {
    /** Source Call Number is the low 15 bits of the first 16-bit integer */
    public final int      srcCallNo;
    /** Destination Call Number is the low 15 bits of the second 16-bit integer */
    public final int      dstCallNo;
    /** Top bit of the destination call number field */
    public final boolean  fullFrame;
    /** Unsigned integer */
    public final byte     oSeqNo;
    /** Unsigned integer */
    public final byte     iSeqNo;
    /** See {@link FrameType} */
    public final byte     frameType;
    /** The DTMF digit */
    public final byte     digit;
    /** The timestamp for this frame */
    public final int        timestamp;

    /**
     * Reads 12 bytes starting at ix; the caller must make sure they exist.
     */
    DtmfHeader(byte[] raw, int ix) {
        //
        // Call numbers
        //
        srcCallNo = ((raw[ix + 0] & 0x7f) << 8) + (raw[ix + 1] & 0xff);
        dstCallNo = ((raw[ix + 2] & 0x7f) << 8) + (raw[ix + 3] & 0xff);
        // This is the same top bit that the call number mask drops.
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
        // Determine the DTMF digit
        //
        digit = raw[ix + 11];

        //
        // Timestamps: big-endian order
        //
        timestamp =   ((raw[ix +  4] & 0xff) << 24)
                + ((raw[ix +  5] & 0xff) << 16)
                + ((raw[ix +  6] & 0xff) <<  8)
                + ((raw[ix +  7] & 0xff)      );
    }

}
