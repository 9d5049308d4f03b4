package za.co.selvevo.connect.gsm.codecs;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the GSM 06.10 codec's native library (GSM's natives; not in the tree, and no
 * loader for it). A plain stand-in: there is no GSM codec on this host, so every 160-sample frame
 * encodes to a 33-byte frame carrying only the GSM frame mark, and every frame decodes to 160
 * samples of silence.
 */
@Implements(GSM.class)
public class ShadowGSM {
    @Implementation
    protected void open() {
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected int encode(short[] lin, byte[] code, int offset) {
        Arrays.fill(code, offset, offset + 33, (byte) 0);
        code[offset] = (byte) 0xd0;
        return 33;
    }

    @Implementation
    protected int decode(byte[] code, short[] lin) {
        Arrays.fill(lin, 0, Math.min(160, lin.length), (short) 0);
        return 160;
    }
}
