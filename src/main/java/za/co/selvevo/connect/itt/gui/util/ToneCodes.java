/*
 * Maps each keypad key, given as a one-character string, to its ToneGenerator DTMF constant; all
 * twelve entries are put once, in the constructor.
 */
package za.co.selvevo.connect.itt.gui.util;

import android.media.ToneGenerator;

import java.util.HashMap;

/**
 * The DTMF tone of each keypad key: "0"-"9", "*" and "#".
 */
final class ToneCodes extends HashMap<String, Integer> {

    ToneCodes() {
        put("0", ToneGenerator.TONE_DTMF_0);
        put("1", ToneGenerator.TONE_DTMF_1);
        put("2", ToneGenerator.TONE_DTMF_2);
        put("3", ToneGenerator.TONE_DTMF_3);
        put("4", ToneGenerator.TONE_DTMF_4);
        put("5", ToneGenerator.TONE_DTMF_5);
        put("6", ToneGenerator.TONE_DTMF_6);
        put("7", ToneGenerator.TONE_DTMF_7);
        put("8", ToneGenerator.TONE_DTMF_8);
        put("9", ToneGenerator.TONE_DTMF_9);
        // The star and pound keys use the S and P tone constants; any key outside these twelve
        // gives null from get.
        put("*", ToneGenerator.TONE_DTMF_S);
        put("#", ToneGenerator.TONE_DTMF_P);
    }
}
