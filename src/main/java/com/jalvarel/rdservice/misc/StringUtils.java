/*
 * Small string checks and joins.
 */
package com.jalvarel.rdservice.misc;

public final class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * A null element is joined as the text "null".
     */
    public static String join(String separator, String[] values) {
        return String.join(separator, values);
    }
}
