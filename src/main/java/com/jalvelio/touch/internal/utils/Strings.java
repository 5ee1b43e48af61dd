/*
 * Null-tolerant string helpers. The private constructor always throws, so no instance can be
 * created, even through reflection.
 */
package com.jalvelio.touch.internal.utils;

public class Strings {
    private Strings() {
        throw new IllegalStateException("Non-instantiable class.");
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }

    public static String nullToEmpty(String string) {
        return string == null ? "" : string;
    }
}
