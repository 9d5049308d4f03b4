/*
 * Lookup from ball numbers 1 to 49, written as decimal strings without leading zeros, to
 * image-name strings made of a fixed prefix and the number padded to two digits, so "7" maps to
 * "lotto07".
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import java.util.HashMap;

/**
 * Filled once in the constructor; StaticLottoControl keeps one shared instance as LOTTO_IMAGES,
 * which both the DEFAULT and BONUS lotto types reference. A key outside 1 to 49, or one written
 * with a leading zero such as "07", gets null from get.
 */
final class LottoImageMap extends HashMap<String, String> {

    LottoImageMap() {
        put("1", "lotto01");
        put("2", "lotto02");
        put("3", "lotto03");
        put("4", "lotto04");
        put("5", "lotto05");
        put("6", "lotto06");
        put("7", "lotto07");
        put("8", "lotto08");
        put("9", "lotto09");
        put("10", "lotto10");
        put("11", "lotto11");
        put("12", "lotto12");
        put("13", "lotto13");
        put("14", "lotto14");
        put("15", "lotto15");
        put("16", "lotto16");
        put("17", "lotto17");
        put("18", "lotto18");
        put("19", "lotto19");
        put("20", "lotto20");
        put("21", "lotto21");
        put("22", "lotto22");
        put("23", "lotto23");
        put("24", "lotto24");
        put("25", "lotto25");
        put("26", "lotto26");
        put("27", "lotto27");
        put("28", "lotto28");
        put("29", "lotto29");
        put("30", "lotto30");
        put("31", "lotto31");
        put("32", "lotto32");
        put("33", "lotto33");
        put("34", "lotto34");
        put("35", "lotto35");
        put("36", "lotto36");
        put("37", "lotto37");
        put("38", "lotto38");
        put("39", "lotto39");
        put("40", "lotto40");
        put("41", "lotto41");
        put("42", "lotto42");
        put("43", "lotto43");
        put("44", "lotto44");
        put("45", "lotto45");
        put("46", "lotto46");
        put("47", "lotto47");
        put("48", "lotto48");
        put("49", "lotto49");
    }
}
