package com.torneno.aws4auth.util;

import java.util.Locale;

public class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Trims and turns each run of whitespace into one space, e.g. " a \t b " gives "a b".
     */
    public static String compactString(String value) {
        return value.trim().replaceAll("\\s+", " ");
    }

    /**
     * Lowercases the same way whatever the default locale is.
     */
    public static String lowerCase(String value) {
        return value.toLowerCase(Locale.ROOT);
    }
}
