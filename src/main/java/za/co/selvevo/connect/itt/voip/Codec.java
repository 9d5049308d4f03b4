/*
 * Lists the voice codecs a user can select. Each has a stored settings code, a display string
 * resource and the payload type passed to call controllers.
 */
package za.co.selvevo.connect.itt.voip;

import app.codec.CodecIds;
import za.co.selvevo.connect.session.R;

public enum Codec {
    GSM(0, R.string.GSM, CodecIds.GSM),
    ULAW(1, R.string.ULAW, CodecIds.ULAW),
    ALAW(2, R.string.ALAW, CodecIds.ALAW),
    G729(3, R.string.G729, CodecIds.GSM);

    public final int code;
    public final int nameRes;
    public final int payloadType;

    Codec(int code, int nameRes, CodecIds id) {
        this.code = code;
        this.nameRes = nameRes;
        // Codec ids are 1-based positions in CodecIds.
        this.payloadType = id.ordinal() + 1;
    }

    /**
     * Scans the values in declaration order for a matching code and falls back to GSM for any
     * unknown code. For example, 2 gives ALAW and 9 gives GSM.
     */
    public static Codec fromCode(int code) {
        Codec c = GSM;
        for (Codec codec : Codec.values()) {
            if (codec.code == code) {
                c = codec;
                break;
            }
        }
        return c;
    }
}
