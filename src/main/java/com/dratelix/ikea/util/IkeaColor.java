/*
 * Fixed palette colors parsed from hex once at class load, plus two lookups that choose
 * black-on-yellow or white-on-blue from the session's current store.
 */
package com.dratelix.ikea.util;

import android.graphics.Color;

import app.api2.SessionSettings;

import java.util.HashMap;

public class IkeaColor {

    public static final int PaletteDisabled = Color.parseColor("#e6e6e6");

    public static final int PaletteBlue = Color.parseColor("#003A98");
    public static final int PaletteYellow = Color.parseColor("#FCD401");
    public static final int PaletteTextColorGray = Color.parseColor("#020202");
    public static final int PaletteTextColorLightGray = Color.parseColor("#828282");

    public static final int PaletteBorderColorLightGray = Color.parseColor("#E6E6E6");

    public static final int PaletteProductHeaderCrossPrice = Color.parseColor("#828282");
    public static final int PaletteProductHeaderCross = Color.parseColor("#fd6802");

    public static final int PaletteProductHeaderTextColor = Color.parseColor("#5E5E5E");
    public static final int PaletteProductHeaderTextColor2 = Color.parseColor("#414141");

    public static final int PaletteFiltersHeaderBG = Color.parseColor("#E6E6E6");

    public static int foregroundColor() {
        HashMap info = SessionSettings.getInstance().getStore();
        // Black when a store map exists and either has no Id key or has an Id other than an
        // Integer -1. For example, Id 42 gives black, while Id -1 or no store gives white.
        // equals(-1) boxes to Integer, so a -1 stored as Long or String still counts as a store.
        return (info != null && (!info.containsKey("Id") || !info.get("Id").equals(-1))) ? Color.BLACK : Color.WHITE;
    }

    public static int backgroundColor() {
        HashMap info = SessionSettings.getInstance().getStore();
        // Uses the same test as foregroundColor, so black text always pairs with the yellow
        // background and white text with blue.
        return (info != null && (!info.containsKey("Id") || !info.get("Id").equals(-1))) ? PaletteYellow : PaletteBlue;
    }
}
