/*
 * Shows the current shopping mode as a centred label, with an icon to its left and a small count
 * badge over the icon. The mode is read from the session's shoppingType only once, in the
 * constructor, so the label and icon do not follow later changes to that setting. refreshColors
 * reads the theme text colour again and sets the badge to contrast with it. setBadgeCount shows or
 * hides the badge.
 */
package app.search;

import static app.common.AppUtils.dipToPx;
import static app.common.AppUtils.dipToPxRounded;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api2.SessionSettings;

import app.common.LocalizedStrings;
import app.common.ThemeColors;

import com.dratelix.uikit.FontRegistry;

public class ShoppingModeButton extends RelativeLayout {

    TextView icon;
    Button button;
    TextView badge;

    public ShoppingModeButton(Context context) {
        super(context);
        buildViews();
    }



    private void buildViews() {
        // The cast unboxes the stored value, so shoppingType must hold an Integer. The value 2
        // selects the cart label and icon, and any other value selects the list ones.
        int shoppingMode = (int)SessionSettings.getInstance().getValue("shoppingType");

        Typeface symbolFont = FontRegistry.getInstance().findByName("IkeaMobile").getTypeface();
        button = new Button(getContext());
        button.setTypeface(symbolFont);
        button.setId(View.generateViewId());
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTypeface(FontRegistry.getInstance().findByFamily("Verdana-Bold").getTypeface());

        // Because the button is not clickable, it does not take touches for itself.
        button.setClickable(false);

        if(shoppingMode == 2)
            button.setText(LocalizedStrings.localize("{@ label.shopping_cart @}"));
        else
            button.setText(LocalizedStrings.localize("{@ label.shopping_list @}"));

        RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        tParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        button.setLayoutParams(tParams);

        addView(button);

        icon = new TextView(getContext());
        icon.setId(View.generateViewId());
        RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        iParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iParams.addRule(RelativeLayout.LEFT_OF,button.getId());
        iParams.setMargins(0,0,15,0);
        icon.setLayoutParams(iParams);
        icon.setTypeface(symbolFont);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        if(shoppingMode == 2)
            icon.setText("\ue92b"); // Cart icon
        else
            icon.setText("\ue91c"); // List icon



        addView(icon);


        badge = new TextView(getContext());
        RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        bParams.addRule(RelativeLayout.RIGHT_OF,icon.getId());
        // A -14dp left margin pulls the badge back over the icon's right edge, 5dp below the top
        // of the layout.
        bParams.setMargins(-dipToPxRounded(14),dipToPxRounded(5),0,0);
        int paddings= (int)dipToPx(2.5f);
        badge.setPadding(paddings,paddings,paddings,paddings);
        badge.setLayoutParams(bParams);
        badge.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
        badge.setTypeface(FontRegistry.getInstance().findByFamily("Verdana-Bold").getTypeface());

        GradientDrawable badgeBg = new GradientDrawable();
        badgeBg.setCornerRadius(dipToPxRounded(10));
        badgeBg.setColor(Color.BLACK);
        badge.setBackground(badgeBg);

        badge.setVisibility(View.GONE);


        addView(badge);


        // Runs last because refreshColors uses the icon, the button and the GradientDrawable set
        // as the badge background above.
        refreshColors();
    }


    /**
     * Call after the theme changes. White text gives a black badge with white digits; any other
     * colour gives a white badge with black digits. It depends on buildViews having set a
     * GradientDrawable as the badge background.
     */
    public void refreshColors(){

        int txtClr=ThemeColors.themeTextColor();
        icon.setTextColor(txtClr);
        button.setTextColor(txtClr);


        if(txtClr ==Color.WHITE) {
            ((GradientDrawable) badge.getBackground()).setColor(Color.BLACK);
            badge.setTextColor(Color.WHITE);
        }else {
            ((GradientDrawable) badge.getBackground()).setColor(Color.WHITE);
            badge.setTextColor(Color.BLACK);
        }
    }

    public void setBadgeCount(int count){

        if(count > 0){

            // Counts below 9 get a space on each side, so 3 shows as " 3 ", which widens the short
            // text inside the rounded badge. Larger counts, for example 12, show as "12".
            if(count < 9)
                badge.setText(String.format(" %d ", count));
            else
                badge.setText(String.format("%d", count));

            badge.setVisibility(View.VISIBLE);
        }
        else
        {
            // Zero or negative counts hide the badge but keep its old text.
            badge.setVisibility(View.GONE);
        }
    }

}
