/*
 * Builds a centred label-and-icon control whose text and icon-font glyph depend on the session's
 * shoppingType value, with a small count badge overlapping the icon. init reads that setting once
 * at construction, so later changes to shoppingType do not relabel an existing view. The inner
 * button is made non-clickable, so touch handling is left to this container. Afterwards,
 * setBadgeCount shows or hides the count, and updateColors re-tints everything from
 * IkeaColor.foregroundColor().
 */
package com.dratelix.ikea.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api2.SessionSettings;
import com.dratelix.ikea.util.IkeaColor;
import com.dratelix.ikea.util.Lang;
import com.dratelix.ikea.util.Utils;
import com.dratelix.uikit.FontManager;

public class FloatingButtonView extends RelativeLayout {
    Button _button;
    TextView _icon;
    TextView _badge;

    public FloatingButtonView(Context context) {
        super(context);
        init();
    }

    private void init(){

        // The value is cast and unboxed directly, so the session must hold an Integer under
        // shoppingType, and a missing value throws NullPointerException. Only 2 selects the cart
        // label and its glyph; every other value selects the list ones.
        int type = (Integer)SessionSettings.getInstance().getValue("shoppingType");

        Typeface iconFont = FontManager.getInstance().fontByFamily("IkeaMobile").getGlyphs();

        _button = new Button(getContext());
        _button.setTypeface(iconFont);
        _button.setId(generateViewId());
        _button.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        _button.setBackgroundColor(Color.TRANSPARENT);
        _button.setTypeface(FontManager.getInstance().fontByName("Verdana-Bold").getGlyphs());
        // Not clickable, so the button does not consume touches itself.
        _button.setClickable(false);
        if(type == 2){
            _button.setText(Lang.value("{@ label.shopping_cart @}"));
        }else{
            _button.setText(Lang.value("{@ label.shopping_list @}"));
        }
        RelativeLayout.LayoutParams lyAdd =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lyAdd.addRule(RelativeLayout.CENTER_IN_PARENT);
        _button.setLayoutParams(lyAdd);
        addView(_button);

        _icon = new TextView(getContext());
        _icon.setId(generateViewId());
        RelativeLayout.LayoutParams lyIcon =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        lyIcon.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The icon sits to the left of the centred button, with a right margin of 15 raw pixels.
        lyIcon.addRule(RelativeLayout.LEFT_OF,_button.getId());
        lyIcon.setMargins(0,0,15,0);
        _icon.setLayoutParams(lyIcon);
        _icon.setTypeface(iconFont);
        _icon.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

        if(type == 2){
            _icon.setText("\ue92b");
        }else{
            _icon.setText("\ue91c");
        }
        addView(_icon);

        _badge = new TextView(getContext());
        RelativeLayout.LayoutParams lyBadge =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchored right of the icon, pulled back by a negative 14-unit left margin and pushed 5
        // units down, so the badge overlaps the icon's upper right.
        lyBadge.addRule(RelativeLayout.RIGHT_OF,_icon.getId());
        lyBadge.setMargins(-Utils.convertPx(14),Utils.convertPx(5),0,0);
        int p = (int)Utils.convertPx(2.5f);
        _badge.setPadding(p,p,p,p);
        _badge.setLayoutParams(lyBadge);
        _badge.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        _badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        _badge.setTypeface(FontManager.getInstance().fontByName("Verdana-Bold").getGlyphs());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(Utils.convertPx(10));
        drawable.setColor(Color.BLACK);
        _badge.setBackground(drawable);
        _badge.setVisibility(GONE);
        addView(_badge);

        // Colours are applied last because updateColors needs the icon, the button and the badge's
        // GradientDrawable background to exist already.
        updateColors();
    }

    /**
     * Counts 1 to 8 get a space on each side (3 becomes " 3 "), which widens the rounded
     * background around a single digit. Counts of 9 and above show plainly (12 stays "12"). Zero
     * or a negative count hides the badge.
     */
    public void setBadgeCount(int count){
        if(count > 0){

            if(count < 9){
               _badge.setText(String.format(" %d ",count));
            }else{
                 _badge.setText(String.format("%d",count));
            }
            _badge.setVisibility(VISIBLE);
        }else{
            _badge.setVisibility(GONE);
        }
    }

    /**
     * Can be called again after the theme changes. The badge always takes the inverse of the
     * foreground: a white foreground gives a black badge with white text, and any other colour
     * gives a white badge with black text. The cast relies on the GradientDrawable background set
     * in init.
     */
    public void updateColors(){
        int fgColor = IkeaColor.foregroundColor();
        _icon.setTextColor(fgColor);
        _button.setTextColor(fgColor);
        if(fgColor == Color.WHITE) {
            ((GradientDrawable)_badge.getBackground()).setColor(Color.BLACK);
            _badge.setTextColor(Color.WHITE);
        }else{
            ((GradientDrawable)_badge.getBackground()).setColor(Color.WHITE);
            _badge.setTextColor(Color.BLACK);
        }
    }
}
