/*
 * Maps each keypad character to its ASCII code as a byte for DTMF frames; for example, "5" maps to
 * 53 and "#" to 35.
 */
package app.call;

import java.util.HashMap;

final class DtmfCodeMap extends HashMap<String, Byte> {
    DtmfCodeMap() {
        put("0", (byte) 48);
        put("1", (byte) 49);
        put("2", (byte) 50);
        put("3", (byte) 51);
        put("4", (byte) 52);
        put("5", (byte) 53);
        put("6", (byte) 54);
        put("7", (byte) 55);
        put("8", (byte) 56);
        put("9", (byte) 57);
        put("*", (byte) 42);
        put("#", (byte) 35);
    }
}
