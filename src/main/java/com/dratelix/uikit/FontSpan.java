/*
 * A text span that draws and measures its text with a typeface looked up by name in FontRegistry,
 * and optionally with a fixed text size. Styles that the paint's previous typeface had but the new
 * one lacks are imitated with fake bold and a skew.
 */
package com.dratelix.uikit;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class FontSpan extends MetricAffectingSpan {
    private float textSize = -1;
    private Typeface typeface;

    public FontSpan(String fontName, float textSize) {
        // The name must already be registered (matched ignoring case), since findByName returns
        // null otherwise and getTypeface is called on the result.
        typeface = FontRegistry.getInstance().findByName(fontName).getTypeface();
        this.textSize = textSize;
    }

    private void applyToPaint(Paint p) {
        Typeface old = p.getTypeface();
        int oldStyle = 0;

        if (old != null) {
            oldStyle = old.getStyle();
        }

        // Gives the bits set in the old style but absent from the new typeface; for example, an
        // old BOLD_ITALIC (3) over a plain typeface (0) gives 3, so both bold and skew are faked.
        int fake = oldStyle & ~typeface.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            p.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            p.setTextSkewX(-0.25f);
        }

        p.setTypeface(typeface);
        // The default of -1 leaves the paint's current size unchanged.
        if (textSize > -1) {
            p.setTextSize(textSize);
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        applyToPaint(tp);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        applyToPaint(p);
    }
}
