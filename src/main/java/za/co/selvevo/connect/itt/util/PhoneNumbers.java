/*
 * Normalizes phone numbers to a digit string: every character other than '+' and the digits is
 * stripped, then at most one prefix rule applies, tried in order: a leading '+', a leading "00",
 * or a leading national '0', which is rewritten to "27".
 */
package za.co.selvevo.connect.itt.util;

public final class PhoneNumbers {

    /** Normalizes the specified phone number. */
    public static String normalize(String phoneNumber) {

        // Null becomes ""; for example "+27 (82) 123-4567" becomes "+27821234567" here, and an
        // empty result skips every rule.
        String normalizedNumber = phoneNumber == null ? "" : phoneNumber.replaceAll("[^+0-9]+", "");

        if (normalizedNumber.length() > 0) {
            // for numbers that start with a +, remove it
            boolean found = false;
            char[] digits = normalizedNumber.toCharArray();
            // Everything after the '+' must be a digit, so a string with a second '+', such as
            // "+27+1", falls through to the later rules and comes back unchanged.
            if (digits.length >= 2) {
                if (digits[0] == '+' && Character.isDigit(digits[1])) {
                    found = true;
                    for (int i = 1; i < digits.length; i++) {
                        if (!Character.isDigit(digits[i])) {
                            found = false;
                            break;
                        }
                    }
                }
            }
            // The rules exclude each other: "+0821234567" only loses its '+' and is not then
            // rewritten to start with 27.
            if (found) {
                normalizedNumber = normalizedNumber.substring(1);
            } else {
                // for numbers that start with 00, remove it
                found = false;
                digits = normalizedNumber.toCharArray();
                if (digits.length >= 2) {
                    if (digits[0] == '0' && digits[1] == '0') {
                        found = true;
                        for (int i = 2; i < digits.length; i++) {
                            if (!Character.isDigit(digits[i])) {
                                found = false;
                                break;
                            }
                        }
                    }
                }
                if (found) {
                    normalizedNumber = normalizedNumber.substring(2);
                } else {
                    // for numbers that start with 0 where the next two digits aren't 0, do 0=>27 replacement
                    found = false;
                    digits = normalizedNumber.toCharArray();
                    if (digits.length >= 3) {
                        // The second and third digits must both be non-zero: "0821234567" becomes
                        // "27821234567", but "0101234567" (third digit '0') and "0" are returned
                        // unchanged.
                        if (digits[0] == '0' && Character.isDigit(digits[1]) && digits[1] != '0' && Character.isDigit(digits[2]) && digits[2] != '0') {
                            found = true;
                            for (int i = 3; i < digits.length; i++) {
                                if (!Character.isDigit(digits[i])) {
                                    found = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (found) {
                        normalizedNumber = "27" + normalizedNumber.substring(1);
                    }
                }
            }
        }
        return normalizedNumber;
    }
}
