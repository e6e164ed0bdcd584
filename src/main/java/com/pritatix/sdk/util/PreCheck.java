package com.pritatix.sdk.util;

public class PreCheck {

    /**
     * True when any value is null or only white space.
     */
    public static boolean isAnyBlank(String... values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (value == null || value.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like isAnyBlank, and also true for the text "null", which String.valueOf gives for a
     * missing map entry.
     */
    public static boolean isAnyBlankOrNull(String... values) {
        if (isAnyBlank(values)) {
            return true;
        }
        for (String value : values) {
            if ("null".equalsIgnoreCase(value.trim())) {
                return true;
            }
        }
        return false;
    }
}
