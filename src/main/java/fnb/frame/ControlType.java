/*
 * Maps each control subclass to the byte it takes at header offset 11, with UNKNOWN for anything
 * unrecognised.
 */
package fnb.frame;

public enum ControlType {
    UNKNOWN((byte) 0x00),

    HANGUP((byte) 0x01),
    RINGING((byte) 0x03),
    ANSWER((byte) 0x04),
    BUSY((byte) 0x05),
    CONGESTION((byte) 0x08),
    FLASH_HOOK((byte) 0x09),
    OPTION((byte) 0x0B),
    KEY_RADIO((byte) 0x0C),
    UNKEY_RADIO((byte) 0x0D),
    PROGRESS((byte) 0x0E),
    PROCEEDING((byte) 0x0F),
    HOLD((byte) 0x10),
    UNHOLD((byte) 0x11),
    VIDUPDATE((byte) 0x12),
    SRCUPDATE((byte) 0x14),
    STOP_SOUNDS((byte) 0xFF);

    /** This is the byte in the Control header that indicates the control subclass */
    public final byte code;

    private ControlType(byte code) {
        this.code = code;
    }

    /**
     * Linear search over all constants. Both sides are signed bytes, so 0xFF matches STOP_SOUNDS
     * as -1. Codes with no constant return UNKNOWN.
     */
    public static ControlType fromCode(byte code) {
        for (ControlType e : ControlType.values()) {
            if (e.code == code) return e;
        }
        return UNKNOWN;
    }
}
