/*
 * A colored header row built in code: a button on the left, a title filling the whole header with
 * centered text, and a button on the right, both buttons drawing glyphs from one icon font. init
 * builds and adds the three children, then calls applyTheme, which needs them all. Callers reach
 * the children through the getters to set the title and click handlers, and can recolor with
 * useLightTheme, useDarkTheme or applyTheme; the last call wins.
 */
package app.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.ThemeColors;
import com.dratelix.uikit.FontRegistry;

public class SearchHeader extends RelativeLayout {

    private Button backButton;

    private TextView titleView;

    private Button actionButton;

    public SearchHeader(Context context) {
        super(context);

        this.init();
    }

    private void init() {
        // Looked up once and shared by both buttons.
        Typeface font = FontRegistry.getInstance().findByName("IkeaMobile").getTypeface();

        this.backButton = new Button(this.getContext());

        this.backButton.setText("\ue90d");
        this.backButton.setTypeface(font);
        this.backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        this.backButton.setBackgroundColor(Color.TRANSPARENT);
        this.backButton.setPadding(AppUtils.dipToPxRounded(10), 0, 0, 0);

        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(AppUtils.dipToPxRounded(40), RelativeLayout.LayoutParams.WRAP_CONTENT);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // ALIGN_PARENT_LEFT fixes the horizontal position, so CENTER_IN_PARENT only centers the
        // button vertically; the action button uses the same pair on the right.
        backButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.backButton.setLayoutParams(backButtonParams);

        this.addView(this.backButton);

        this.titleView = new TextView(this.getContext());

        // Spanning the full width keeps the title centered on the header itself rather than on the
        // gap between the buttons.
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        this.titleView.setLayoutParams(titleViewParams);
        this.titleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        this.titleView.setGravity(Gravity.CENTER);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        this.titleView.setTypeface(FontRegistry.getInstance().findByName("Verdana").getTypeface(), Typeface.NORMAL);
        this.titleView.setBackgroundColor(Color.TRANSPARENT);

        this.addView(this.titleView);

        this.actionButton = new Button(this.getContext());

        this.actionButton.setText("\ue903");
        this.actionButton.setTypeface(font);
        this.actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        this.actionButton.setBackgroundColor(Color.TRANSPARENT);
        this.actionButton.setPadding(10, 10, 10, 10);

        RelativeLayout.LayoutParams actionButtonParams = new RelativeLayout.LayoutParams(AppUtils.dipToPxRounded(40), RelativeLayout.LayoutParams.WRAP_CONTENT);
        actionButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.actionButton.setLayoutParams(actionButtonParams);

        this.addView(this.actionButton);

        // Must come last, since it sets text colors on all three children.
        this.applyTheme();
    }


    public Button getBackButton() {
        return this.backButton;
    }


    public Button getActionButton() {
        return this.actionButton;
    }


    public TextView getTitleView() {
        return this.titleView;
    }


    /**
     * Fixed white-on-blue scheme; it replaces the colors applyTheme set until another theme call.
     */
    public void useLightTheme() {
        this.setBackgroundColor(ThemeColors.colorBlue);

        this.backButton.setTextColor(Color.WHITE);
        this.titleView.setTextColor(Color.WHITE);
        this.actionButton.setTextColor(Color.WHITE);
    }


    /**
     * Fixed black-on-yellow counterpart of useLightTheme.
     */
    public void useDarkTheme() {
        this.setBackgroundColor(ThemeColors.colorYellow);

        this.backButton.setTextColor(Color.BLACK);
        this.titleView.setTextColor(Color.BLACK);
        this.actionButton.setTextColor(Color.BLACK);
    }

    /**
     * Reads the accent and text colors from ThemeColors on each call, so calling it again picks up
     * a changed theme.
     */
    public void applyTheme() {
        int bgColor=ThemeColors.themeAccentColor();
        int textColor= ThemeColors.themeTextColor();

        this.setBackgroundColor(bgColor);

        this.backButton.setTextColor(textColor);
        this.titleView.setTextColor(textColor);
        this.actionButton.setTextColor(textColor);
    }
}
