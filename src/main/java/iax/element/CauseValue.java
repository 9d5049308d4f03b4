/*
 * Lists the cause constants, each paired with the one-byte code that a cause-code element carries
 * on the wire. The constructor stores each constant's code, and fromCode turns a received byte
 * back into a constant by a linear search over all constants, returning null when none matches.
 */
package iax.element;

public enum CauseValue
{
    UNASSIGNED_NUMBER((byte) 0x01),
    /**
     * These annotations only silence missing-Javadoc warnings for the constants that follow; they
     * do not change any code.
     */
    @SuppressWarnings("javadoc")
    NO_ROUTE_TOT_TRANSIT_NETWORK((byte) 0x02), NO_ROUTE_TO_DESTINATION((byte) 0x03),
    @SuppressWarnings("javadoc")
    CHANNEL_UNACCEPTABLE((byte) 0x06), CALL_AWARDED_AND_DELIVERED((byte) 0x07), NORMAL_CALL_CLEARING((byte) 0x10),
    @SuppressWarnings("javadoc")
    USER_BUSY((byte) 0x11), NO_USER_RESPONSE((byte) 0x12), NO_ANSWER((byte) 0x13), CALL_REJECTED((byte) 0x15),
    @SuppressWarnings("javadoc")
    NUMBER_CHANGED((byte) 0x16), DESTINATION_OUT_OF_ORDER((byte) 0x1b), INVALID_NUMBER((byte) 0x1c),
    @SuppressWarnings("javadoc")
    FACILITY_REJECTED((byte) 0x1d), RESPONSE_TO_STATUS_ENQUIRY((byte) 0x1e), NORMAL_UNSPECIFIED((byte) 0x1f),
    @SuppressWarnings("javadoc")
    NO_CHANNEL_AVAILABLE((byte) 0x22), NETWORK_OUT_OF_ORDER((byte) 0x26), TEMPORARY_FAILURE((byte) 0x29),
    @SuppressWarnings("javadoc")
    SWITCH_CONGESTION((byte) 0x2a), ACCESS_INFORMATION_DISCARDED((byte) 0x2b), REQUESTED_CHANNEL_NOT_AVAILABLE(
        (byte) 0x2c),
    @SuppressWarnings("javadoc")
    PREEMPTED((byte) 0x2d), RESOURCE_UNAVAILABLE((byte) 0x2f), FACILITY_NOT_SUBSCRIBED((byte) 0x32),
    @SuppressWarnings("javadoc")
    OUTGOING_CALL_BARRED((byte) 0x34), INCOMING_CALL_BARRED((byte) 0x36), BEARER_CAPABILITY_NOT_AUTHORIZED(
        (byte) 0x39),
    @SuppressWarnings("javadoc")
    CHANNEL_TYPE_NOT_IMPLEMENTED((byte) 0x42), FACILITY_NOT_IMPLEMENTED((byte) 0x45), CAPABILITY_RESTRICTED(
        (byte) 0x46),
    @SuppressWarnings("javadoc")
    SERVICE_NOT_AVAILABLE((byte) 0x4f), INVALID_CALL_REFERENCE((byte) 0x51), CHANNEL_DOES_NOT_EXIST((byte) 0x52),
    @SuppressWarnings("javadoc")
    CALL_IDENTITY_DOES_NOT_EXIST((byte) 0x53), CALL_IDENTITY_IN_USE((byte) 0x54), NO_CALL_SUSPENDED((byte) 0x55),
    @SuppressWarnings("javadoc")
    CALL_HAS_BEEN_CLEARED((byte) 0x56), INCOMPATIBLE_DESTINATION((byte) 0x58), INVALID_TRANSIT_NETWORK((byte) 0x5b),
    @SuppressWarnings("javadoc")
    INVALID_MESSAGE((byte) 0x5f), MANDATORY_IE_MISSING((byte) 0x60), MESSAGE_TYPE_NOT_IMPLEMENTED((byte) 0x61),
    @SuppressWarnings("javadoc")
    MESSAGE_INCOMPATIBLE((byte) 0x62), IE_NONEXISTENT((byte) 0x63), IE_INVALID_CONTENTS((byte) 0x64),
    @SuppressWarnings("javadoc")
    MESSAGE_INCOMPATIBLE_2((byte) 0x65), RECOVERY_ON_TIMER_EXPIRATION((byte) 0x66), IE_LENGTH_ERROR((byte) 0x67),
    @SuppressWarnings("javadoc")
    PROTOCOL_ERROR((byte) 0x6f), INTERNETWORKING((byte) 0x7f);

    /**
     * Wire code. Every listed code is at most 0x7f, so the signed byte is never negative and
     * compares directly with a raw frame byte.
     */
    public final byte code;

    CauseValue(byte code)
    {
        this.code = code;
    }

    /**
     * Ritorna il valore del codice specifico.
     * 
     * @param cause Valore alfanumerico della causa.
     * @return Valore numerico corrispondente al messaggio.
     */
    public static CauseValue fromCode(byte cause)
    {
        // Stays null when no constant matches, as with 0x04 or 0x00; CauseCode then holds null and
        // its encode writes nothing.
        CauseValue value = null;

        // values() returns a fresh array on each call. Because all listed codes are distinct, the
        // first match is the only match.
        for (CauseValue t : CauseValue.values())
        {
            if (t.code == cause)
            {
                value = t;
                break;
            }
        }
        return value;
    }
}
