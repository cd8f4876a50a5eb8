/*
 * Static shorthands that forward a key, with or without format arguments, to LocalizedStrings.
 */
package com.dratelix.ikea.util;

import app.common.LocalizedStrings;

public class Lang {
    public static String value(String key) {
        return LocalizedStrings.localize(key);
    }

    public static String value(String key, Object... args) {
        return LocalizedStrings.localizeFormat(key, args);
    }
}
