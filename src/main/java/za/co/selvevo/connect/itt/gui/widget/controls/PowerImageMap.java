/*
 * Lookup from ball numbers 1 to 20, as unpadded decimal strings, to image names with a fixed
 * prefix and a two-digit number, so "5" maps to "power05"; StaticLottoControl shares one instance
 * as POWER_IMAGES, referenced by the POWERBALL type.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import java.util.HashMap;

final class PowerImageMap extends HashMap<String, String> {

    PowerImageMap() {
        put("1", "power01");
        put("2", "power02");
        put("3", "power03");
        put("4", "power04");
        put("5", "power05");
        put("6", "power06");
        put("7", "power07");
        put("8", "power08");
        put("9", "power09");
        put("10", "power10");
        put("11", "power11");
        put("12", "power12");
        put("13", "power13");
        put("14", "power14");
        put("15", "power15");
        put("16", "power16");
        put("17", "power17");
        put("18", "power18");
        put("19", "power19");
        put("20", "power20");
    }
}
