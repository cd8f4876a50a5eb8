package com.dratelix.ikea.util;

import com.dratelix.ikea.data.PackageManager;

import java.text.MessageFormat;

public class Lang {
    public static String value(String key) {
        return PackageManager.getInstance().langString(key);
    }

    /**
     * MessageFormat treats single quotes as escapes, so apostrophes in these strings must be
     * doubled.
     */
    public static String value(String key, Object... args) {
        return MessageFormat.format(PackageManager.getInstance().langString(key), args);
    }
}
