package com.dratelix.uikit;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Application wide font registry. Use to register and get fonts convenient.
 *
 */
public class FontRegistry {
    /**
     * Keeps insertion order. Lookups scan it linearly, so the first match in registration order
     * wins.
     */
    Collection<FontInfo> fonts = new ArrayList<>();
    /**
     * Created on the first call to getInstance and kept for the life of the process.
     */
    private static FontRegistry instance;

    /**
     * Returns singleton instance
     * @return singleton instance
     */
    public static FontRegistry getInstance() {
        if (instance == null)
            instance = new FontRegistry();
        return instance;
    }

    /**
     * Gets all registered font infos
     * @return returns all registered font information
     */
    public Collection<FontInfo> getFonts() {
        // Returns the live list. Adding to it skips the family check in register.
        return fonts;
    }

    /**
     * Finds font info by its name.
     *
     * @param name font info name.
     * @return returns font info if found otherwise null is returned.
     */
    public FontInfo findByName(String name) {
        for (FontInfo font : fonts) {
            // Case-insensitive. A registered font with a null name makes this throw
            // NullPointerException.
            if (font.getName().equalsIgnoreCase(name))
                return font;
        }
        return null;
    }

    /**
     * Finds font info by its family name.
     *
     * @param familyName font info family name.
     * @return returns and instance of font info if exists in registry. Otherwise null is returned.
     */
    public FontInfo findByFamily(String familyName) {
        for (FontInfo font : fonts) {
            if (font.getFamily().equalsIgnoreCase(familyName))
                return font;
        }
        return null;
    }

    /**
     * Registers font info
     * @param fontInfo font info to be registered
     * @return Returns true if font info successfully registered.
     *
     * If a font info with the same family is already registered then returns false.
     */
    public Boolean register(FontInfo fontInfo) {
        // Family is the uniqueness key, compared without case. A second font with another name but
        // the same family is rejected, so findByName never sees it.
        if (findByFamily(fontInfo.getFamily()) != null) {
            return false;
        }
        fonts.add(fontInfo);
        return true;
    }
}
