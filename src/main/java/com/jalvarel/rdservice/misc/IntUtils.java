/*
 * Parses decimal int text through Integer.parseInt.
 */
package com.jalvarel.rdservice.misc;

public final class IntUtils {

    public static int parse(String value) {
        return Integer.parseInt(value);
    }

    /**
     * False for null, empty, non-digit or out-of-range text such as "2147483648".
     */
    public static boolean isParceable(String value) {
        try {
            parse(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
