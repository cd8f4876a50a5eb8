/*
 * Holds one font's family, name, bold and italic paths and its Typeface, which FontRegistry stores
 * and searches by family or name, ignoring case.
 */
package com.dratelix.uikit;

import android.graphics.Typeface;

public class FontInfo {
    String family;
    String name;
    String boldPath;
    String italicPath;
    Typeface typeface;

    public FontInfo(String family, String name, String boldPath, String italicPath, Typeface typeface) {
        this.family = family;
        this.name = name;
        this.typeface = typeface;
        this.boldPath = boldPath;
        this.italicPath = italicPath;
    }

    public String getName() {
        return name;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * The typeface in its bold style.
     */
    public Typeface getBold() {
        // Builds a new bold-style Typeface from the stored one on each call; it does not read
        // boldPath.
        return Typeface.create(typeface, Typeface.BOLD);
    }

    public String getFamily() {
        return family;
    }

    public String getItalicPath() {
        return italicPath;
    }

    public String getBoldPath() {
        return boldPath;
    }
}
