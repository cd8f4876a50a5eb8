/*
 * Builds a white header strip, entirely in code, with a localized product count on the left and
 * two text buttons, filter and sort, packed against the right edge. Thin dividers separate the
 * buttons and a line runs along the bottom. init lays out every child once from the constructor.
 * After that, callers only change text and visibility through the setters, and take the two
 * buttons through the getters to attach their own behaviour. Each button has a small rounded black
 * badge that overlaps its right part and stays hidden until a filter count or sorting label is
 * set.
 */
package com.dratelix.ikea.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelix.ikea.util.IkeaColor;
import com.dratelix.ikea.util.Lang;
import com.dratelix.ikea.util.Utils;
import com.dratelix.uikit.FontManager;

public class FilterHeaderView extends RelativeLayout {
    TextView _lblProductsCount;
    /**
     * Both badges start GONE and become visible only through setFilterBadgeCount and
     * setSortingBadge.
     */
    TextView _badgeFilters;
    TextView _badgeSorting;
    /**
     * Dividers are plain RelativeLayouts whose background colour draws the line.
     */
    RelativeLayout _bottomLine;
    RelativeLayout _verticalLine1;
    RelativeLayout _verticalLine2;

    Button _btnSortingOptions;
    Button _btnFilteringOptions;

    public FilterHeaderView(Context context) {
        super(context);
        init();
    }

    /**
     * Each sibling gets its generated id before any later addRule reads it with getId(), so the
     * right-to-left chain (sorting button, divider 1, filter button, divider 2) has to be built in
     * this order.
     */
    private void init(){
        setBackgroundColor(Color.WHITE);

        _lblProductsCount = new TextView(getContext());
        // Fixed 20-unit height, vertically centred, with a 20-unit inset from the left edge.
        RelativeLayout.LayoutParams lyProductsCount = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,Utils.convertPx(20));
        lyProductsCount.leftMargin = Utils.convertPx(20);
        lyProductsCount.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lyProductsCount.addRule(RelativeLayout.CENTER_VERTICAL);
        _lblProductsCount.setLayoutParams(lyProductsCount);
        _lblProductsCount.setTypeface(FontManager.getInstance().fontByName("Verdana").getGlyphs());
        // Shows a count of 0 until setTotalValue supplies a value.
        _lblProductsCount.setText(Lang.value("{@ label.listing.product_count @}", "0"));
        _lblProductsCount.setTextColor(IkeaColor.PaletteTextColorLightGray);
        addView(_lblProductsCount);

        _bottomLine = new RelativeLayout(getContext());
        _bottomLine.setId(generateViewId());
        RelativeLayout.LayoutParams lyBottomLine = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.convertPx(2));
        lyBottomLine.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        _bottomLine.setBackgroundColor(IkeaColor.PaletteBorderColorLightGray);
        _bottomLine.setLayoutParams(lyBottomLine);
        addView(_bottomLine);

        _btnSortingOptions = new Button(getContext());
        _btnSortingOptions.setId(generateViewId());
        // The sorting button is pinned to the right edge at a fixed 83-unit width and fills the
        // header height; everything else on the right is positioned leftward from it.
        RelativeLayout.LayoutParams lyBtnSorting = new RelativeLayout.LayoutParams(Utils.convertPx(83),ViewGroup.LayoutParams.MATCH_PARENT);
        lyBtnSorting.addRule(RelativeLayout.CENTER_VERTICAL);
        lyBtnSorting.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        _btnSortingOptions.setLayoutParams(lyBtnSorting);
        _btnSortingOptions.setText(Lang.value("{@ label.listing.order @}"));
        _btnSortingOptions.setTextColor(IkeaColor.PaletteTextColorGray);
        // A transparent background leaves only the text visible, so the dividers alone separate
        // the buttons.
        _btnSortingOptions.setBackgroundColor(Color.TRANSPARENT);
        _btnSortingOptions.setHighlightColor(Color.BLACK);
        _btnSortingOptions.setTypeface(FontManager.getInstance().fontByName("Verdana").getGlyphs());
        _btnSortingOptions.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        // Clearing the transformation method drops the Button's default all-caps styling, so the
        // localized label keeps its own casing.
        _btnSortingOptions.setTransformationMethod(null);
        addView(_btnSortingOptions);

        //Vertical line 1
        _verticalLine1 = new RelativeLayout(getContext());
        // This id is needed because the filter button is placed LEFT_OF this divider.
        _verticalLine1.setId(generateViewId());
        RelativeLayout.LayoutParams lyVerticalLine1 = new RelativeLayout.LayoutParams(
                        Utils.convertPx(1),
                        ViewGroup.LayoutParams.MATCH_PARENT);
        lyVerticalLine1.addRule(RelativeLayout.LEFT_OF,_btnSortingOptions.getId());
        _verticalLine1.setBackgroundColor(IkeaColor.PaletteBorderColorLightGray);
        _verticalLine1.setLayoutParams(lyVerticalLine1);
        addView(_verticalLine1);

        _btnFilteringOptions = new Button(getContext());
        _btnFilteringOptions.setId(generateViewId());
        RelativeLayout.LayoutParams lyBtnFiltering = new RelativeLayout.LayoutParams(Utils.convertPx(83),ViewGroup.LayoutParams.MATCH_PARENT);
        lyBtnFiltering.addRule(RelativeLayout.CENTER_VERTICAL);
        // With two 83-unit buttons and two 1-unit dividers, the right-hand cluster spans 168 units
        // from the right edge.
        lyBtnFiltering.addRule(RelativeLayout.LEFT_OF, _verticalLine1.getId());
        _btnFilteringOptions.setLayoutParams(lyBtnFiltering);
        _btnFilteringOptions.setText(Lang.value("{@ label.listing.filter @}"));
        _btnFilteringOptions.setTextColor(IkeaColor.PaletteTextColorGray);
        _btnFilteringOptions.setBackgroundColor(Color.TRANSPARENT);
        _btnFilteringOptions.setHighlightColor(Color.BLACK);
        _btnFilteringOptions.setTypeface(FontManager.getInstance().fontByName("Verdana").getGlyphs());
        _btnFilteringOptions.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        _btnFilteringOptions.setTransformationMethod(null);
        addView(_btnFilteringOptions);

        //Vertical line 2
        _verticalLine2 = new RelativeLayout(getContext());
        // No id is set because no sibling rule refers to this divider.
        RelativeLayout.LayoutParams lyVerticalLine2 = new RelativeLayout.LayoutParams(
                Utils.convertPx(1),
                ViewGroup.LayoutParams.MATCH_PARENT);
        lyVerticalLine2.addRule(RelativeLayout.LEFT_OF,_btnFilteringOptions.getId());
        _verticalLine2.setBackgroundColor(IkeaColor.PaletteBorderColorLightGray);
        _verticalLine2.setLayoutParams(lyVerticalLine2);
        addView(_verticalLine2);




        //Filter Option Badge
        _badgeFilters = new TextView(getContext());
        RelativeLayout.LayoutParams lyBadgeFilters =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The badge is anchored RIGHT_OF the button and pulled back by a negative 20-unit left
        // margin, so it overlaps the last 20 units of the button, 10 units below the top.
        lyBadgeFilters.addRule(RelativeLayout.RIGHT_OF,_btnFilteringOptions.getId());
        lyBadgeFilters.topMargin = Utils.convertPx(10);
        lyBadgeFilters.leftMargin = -Utils.convertPx(20);
        _badgeFilters.setLayoutParams(lyBadgeFilters);
        _badgeFilters.setLines(1);
        _badgeFilters.setPadding( Utils.convertPx(3), (int)Utils.convertPx(0.5f),  Utils.convertPx(3), (int)Utils.convertPx(0.5f));
        _badgeFilters.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        _badgeFilters.setTypeface(FontManager.getInstance().fontByName("Verdana-Bold").getGlyphs());
        _badgeFilters.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
        _badgeFilters.setTextColor(Color.WHITE);
        // Hidden until setFilterBadgeCount receives a positive count.
        _badgeFilters.setVisibility(GONE);
        // A 6-unit corner radius on a black fill gives the white 7sp text a rounded pill behind
        // it.
        GradientDrawable drawableFilters = new GradientDrawable();
        drawableFilters.setCornerRadius(Utils.convertPx(6));
        drawableFilters.setColor(Color.BLACK);
        _badgeFilters.setBackground(drawableFilters);
        addView(_badgeFilters);

        //Sorting Option Badge
        _badgeSorting = new TextView(getContext());
        RelativeLayout.LayoutParams lyBadgeSorting =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Same 20-unit overlap as the filter badge, here over the sorting button that sits at the
        // parent's right edge.
        lyBadgeSorting.addRule(RelativeLayout.RIGHT_OF,_btnSortingOptions.getId());
        lyBadgeSorting.topMargin = Utils.convertPx(10);
        lyBadgeSorting.leftMargin = -Utils.convertPx(20);
        _badgeSorting.setLayoutParams(lyBadgeSorting);
        _badgeSorting.setLines(1);
        _badgeSorting.setPadding( Utils.convertPx(3), (int)Utils.convertPx(0.5f),  Utils.convertPx(3), (int)Utils.convertPx(0.5f));
        _badgeSorting.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        _badgeSorting.setTypeface(FontManager.getInstance().fontByName("Verdana-Bold").getGlyphs());
        _badgeSorting.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
        _badgeSorting.setTextColor(Color.WHITE);
        _badgeSorting.setVisibility(GONE);
        GradientDrawable drawableSorting = new GradientDrawable();
        drawableSorting.setCornerRadius(Utils.convertPx(6));
        drawableSorting.setColor(Color.BLACK);
        _badgeSorting.setBackground(drawableSorting);
        addView(_badgeSorting);
    }

    /**
     * Auto-unboxing makes a null badgeCount throw NullPointerException. A count of 3 shows "3",
     * while 0 or a negative count hides the badge and leaves its old text until the next positive
     * count replaces it.
     */
    public void setFilterBadgeCount(Integer badgeCount) {
        if (badgeCount > 0) {
            _badgeFilters.setText(badgeCount.toString());
            _badgeFilters.setVisibility(VISIBLE);
        } else {
            _badgeFilters.setVisibility(GONE);
        }
    }

    /**
     * Unlike the filter badge, this takes free text: null or an empty string hides it, and any
     * other string is shown exactly as given.
     */
    public void setSortingBadge(String badgeCount) {
        if (badgeCount != null && badgeCount.length() > 0) {
            _badgeSorting.setText(badgeCount);
            _badgeSorting.setVisibility(VISIBLE);
        } else {
            _badgeSorting.setVisibility(GONE);
        }
    }

    /**
     * Handed out so the owner can attach click handling; this view registers no listener on either
     * button.
     */
    public Button getFilteringButton(){
        return _btnFilteringOptions;
    }

    public Button getSortingButton(){
        return _btnSortingOptions;
    }

    /**
     * A null or empty value is replaced by "0" before it is passed to the product_count label,
     * which matches the initial text set in init.
     */
    public void setTotalValue(String value){
        if(value == null || value.length() == 0){
            _lblProductsCount.setText(Lang.value("{@ label.listing.product_count @}", "0"));
        }else{
            _lblProductsCount.setText(Lang.value("{@ label.listing.product_count @}", value));
        }

    }
}
