package fnb.frame;

public enum CodecType {
    UNKNOWN((byte) 0x00),
    GSM((byte) 0x02),
    ULAW((byte) 0x04),
    ALAW((byte) 0x08);

    /** This is the byte in the Voice header that indicates the codec ID */
    public final byte code;

    private CodecType(final byte code) {
        this.code = code;
    }

    /**
     * Unlisted codes map to UNKNOWN rather than failing, so the received byte value is not kept.
     */
    public static CodecType fromCode(final byte code) {
        for (CodecType e : CodecType.values()) {
            if (e.code == code) return e;
        }
        return UNKNOWN;
    }
}
