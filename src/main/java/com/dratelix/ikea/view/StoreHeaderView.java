/*
 * Builds a store bar in code: a change-store button on the left, a details button on the right,
 * and a store-name label across the middle, all centred vertically. Callers reach the buttons and
 * label through accessors to attach listeners and set the name. Three methods set colours, each
 * touching the same four properties, so the last one called wins; init ends with updateColors()
 * for the default scheme.
 */
package com.dratelix.ikea.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelix.ikea.util.IkeaColor;
import com.dratelix.ikea.util.Utils;
import com.dratelix.uikit.FontManager;

public class StoreHeaderView extends RelativeLayout {

    private Button _btnStoreChange;
    private TextView _lblStoreName;
    private Button _btnStoreDetails;
    public StoreHeaderView(Context context) {
        super(context);
        init();
    }
    public Button btnStoreChange() { return _btnStoreChange; }
    public Button btnStoreDetails() { return _btnStoreDetails; }

    private void init() {
        // Both buttons share this glyph font, and the strings set on them are glyphs from it.
        Typeface font = FontManager.getInstance().fontByFamily("IkeaMobile").getGlyphs();
        _btnStoreChange = new Button(getContext());
        _btnStoreChange.setText("\ue90d");
        _btnStoreChange.setTypeface(font);
        _btnStoreChange.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        _btnStoreChange.setBackgroundColor(Color.TRANSPARENT);
        // Only left padding is set, moving the glyph in from the left edge.
        _btnStoreChange.setPadding(Utils.convertPx(10), 0, 0, 0);
        LayoutParams lp = new LayoutParams(Utils.convertPx(40), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        _btnStoreChange.setLayoutParams(lp);
        addView(_btnStoreChange);

        _lblStoreName = new TextView(getContext());
        // The label spans the whole bar with centred text, so the name is centred on the full
        // width rather than the gap between the buttons.
        lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        _lblStoreName.setLayoutParams(lp);
        _lblStoreName.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        _lblStoreName.setGravity(Gravity.CENTER);
        _lblStoreName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        _lblStoreName.setTypeface(FontManager.getInstance().fontByFamily("Verdana").getGlyphs(), Typeface.NORMAL);
        _lblStoreName.setBackgroundColor(Color.TRANSPARENT);
        addView(_lblStoreName);

        _btnStoreDetails = new Button(getContext());
        _btnStoreDetails.setText("\ue903");
        _btnStoreDetails.setTypeface(font);
        _btnStoreDetails.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        _btnStoreDetails.setBackgroundColor(Color.TRANSPARENT);
        _btnStoreDetails.setPadding(10, 10, 10, 10);
        lp = new LayoutParams(Utils.convertPx(40), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        _btnStoreDetails.setLayoutParams(lp);
        addView(_btnStoreDetails);

        // Must run after all three views exist, since it sets their colours.
        updateColors();
    }
    public TextView label() { return _lblStoreName; }


    /**
     * Reads background and foreground from the shared palette class on each call, so calling it
     * again picks up the palette's current values.
     */
    public void updateColors() {
        int backgroundColor = IkeaColor.backgroundColor();
        int foregroundColor = IkeaColor.foregroundColor();

        setBackgroundColor(backgroundColor);
        _btnStoreChange.setTextColor(foregroundColor);
        _lblStoreName.setTextColor(foregroundColor);
        _btnStoreDetails.setTextColor(foregroundColor);
    }

    /**
     * Fixed yellow background with black glyphs and text, ignoring the palette; updateColors()
     * restores the palette scheme.
     */
    public void overrideStoreColors() {
        setBackgroundColor(IkeaColor.PaletteYellow);
        _btnStoreChange.setTextColor(Color.BLACK);
        _lblStoreName.setTextColor(Color.BLACK);
        _btnStoreDetails.setTextColor(Color.BLACK);
    }

    /**
     * Fixed blue background with white glyphs and text, ignoring the palette; updateColors()
     * restores the palette scheme.
     */
    public void overrideOnlineColors() {
        setBackgroundColor(IkeaColor.PaletteBlue);
        _btnStoreChange.setTextColor(Color.WHITE);
        _lblStoreName.setTextColor(Color.WHITE);
        _btnStoreDetails.setTextColor(Color.WHITE);
    }
}
