/*
 * Builds the header bar above a product listing, with a product count at the left. From the right
 * edge come a sort button, a thin divider, a filter button and a second divider, each placed
 * LEFT_OF the view added before it. Small black rounded badges overlap the top right corner of
 * each button and stay hidden until setFilterBadgeCount or setSortingBadge gives them something to
 * show. Callers get the two buttons from the getters to attach their own handling. setTotalValue
 * rewrites the count through the same localized product-count template that buildViews uses.
 */
package app.search;

import static app.common.AppUtils.dipToPx;
import static app.common.AppUtils.dipToPxRounded;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.LocalizedStrings;
import app.common.ThemeColors;

import com.dratelix.uikit.FontRegistry;

public class ProductListingHeader extends RelativeLayout {
    Button sortButton;
    Button filterButton;
    RelativeLayout sortDivider;
    TextView countLabel;

    TextView filterBadge;
    TextView sortBadge;
    RelativeLayout bottomDivider;
    RelativeLayout filterDivider;


    public ProductListingHeader(Context context) {
        super(context);

        buildViews();
    }

    /**
     * The order of creation matters, because RelativeLayout rules name views by id. sortButton
     * gets its id before sortDivider refers to it, sortDivider before filterButton, and
     * filterButton before filterDivider and filterBadge.
     */
    private void buildViews() {
        setBackgroundColor(Color.WHITE);

        countLabel = new TextView(getContext());
        RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dipToPxRounded(20));
        cParams.leftMargin=dipToPxRounded(20);
        cParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cParams.addRule(RelativeLayout.CENTER_VERTICAL);
        countLabel.setLayoutParams(cParams);
        countLabel.setTypeface(FontRegistry.getInstance().findByFamily("Verdana").getTypeface());
        // The count starts at "0" through the template that setTotalValue also fills.
        countLabel.setText(LocalizedStrings.localizeFormat("{@ label.listing.product_count @}", "0"));
        countLabel.setTextColor(ThemeColors.colorGray);
        addView(countLabel);

        // Bottom Divider
        bottomDivider=new RelativeLayout(getContext());
        bottomDivider.setId(View.generateViewId());
        // The width and height given here are overwritten just below, leaving a full-width divider
        // 2dp tall at the bottom edge.
        RelativeLayout.LayoutParams bDivParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bDivParams.width=RelativeLayout.LayoutParams.MATCH_PARENT;
        bDivParams.height=dipToPxRounded(2);
        bDivParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomDivider.setBackgroundColor(ThemeColors.colorGrayPale);
        bottomDivider.setLayoutParams(bDivParams);
        addView(bottomDivider);

        sortButton=new Button(getContext());
        sortButton.setId(View.generateViewId());
        // 83dp wide, as tall as the header and flush with its right edge.
        RelativeLayout.LayoutParams bParams=new RelativeLayout.LayoutParams(dipToPxRounded(83), RelativeLayout.LayoutParams.MATCH_PARENT);
        bParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sortButton.setLayoutParams(bParams);
        sortButton.setText(LocalizedStrings.localize("{@ label.listing.order @}"));
        sortButton.setTextColor(ThemeColors.colorBlack);
        sortButton.setBackgroundColor(Color.TRANSPARENT);
        sortButton.setHighlightColor(Color.BLACK);
        sortButton.setTypeface(FontRegistry.getInstance().findByFamily("Verdana").getTypeface());
        sortButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // A null transformation method removes any text transformation the theme would apply to a
        // button, such as all caps, so the localized label shows as given.
        sortButton.setTransformationMethod(null);
        addView(sortButton);

        sortDivider=new RelativeLayout(getContext());
        sortDivider.setId(View.generateViewId());
        RelativeLayout.LayoutParams sortDivParams=new RelativeLayout.LayoutParams(dipToPxRounded(1), RelativeLayout.LayoutParams.MATCH_PARENT);
        sortDivParams.addRule(RelativeLayout.LEFT_OF, sortButton.getId());
        sortDivider.setBackgroundColor(ThemeColors.colorGrayPale);
        sortDivider.setLayoutParams(sortDivParams);
        addView(sortDivider);

        filterButton=new Button(getContext());
        filterButton.setId(View.generateViewId());
        RelativeLayout.LayoutParams fParams=new RelativeLayout.LayoutParams(dipToPxRounded(83), RelativeLayout.LayoutParams.MATCH_PARENT);
        fParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Placed left of sortDivider, so the two buttons share that 1dp separator.
        fParams.addRule(RelativeLayout.LEFT_OF, sortDivider.getId());
        filterButton.setLayoutParams(fParams);
        filterButton.setText(LocalizedStrings.localize("{@ label.listing.filter @}"));
        filterButton.setTextColor(ThemeColors.colorBlack);
        filterButton.setBackgroundColor(Color.TRANSPARENT);
        filterButton.setHighlightColor(Color.BLACK);
        filterButton.setTypeface(FontRegistry.getInstance().findByFamily("Verdana").getTypeface());
        filterButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        filterButton.setTransformationMethod(null);
        addView(filterButton);


        // No id is generated here because no other view refers to this divider.
        filterDivider=new RelativeLayout(getContext());
        RelativeLayout.LayoutParams filterDivParams=new RelativeLayout.LayoutParams(dipToPxRounded(1), RelativeLayout.LayoutParams.MATCH_PARENT);
        filterDivParams.addRule(RelativeLayout.LEFT_OF, filterButton.getId());
        filterDivider.setBackgroundColor(ThemeColors.colorGrayPale);
        filterDivider.setLayoutParams(filterDivParams);
        addView(filterDivider);


        filterBadge=new TextView(getContext());
        RelativeLayout.LayoutParams fParamsBadge = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The badge starts at the button's right edge. A -20dp left margin pulls it back over the
        // button's top right corner, 10dp below the top.
        fParamsBadge.addRule(RelativeLayout.RIGHT_OF,filterButton.getId());
        fParamsBadge.topMargin=dipToPxRounded(10);
        fParamsBadge.leftMargin=-dipToPxRounded(20);
        filterBadge.setLayoutParams(fParamsBadge);

        filterBadge.setLines(1);
        // Small padding on every side, so the rounded black background shows around the text.
        filterBadge.setPadding(dipToPxRounded(3),(int)dipToPx(0.5f),dipToPxRounded(3),(int)dipToPx(0.5f));
        filterBadge.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        filterBadge.setTypeface(FontRegistry.getInstance().findByFamily("Verdana-Bold").getTypeface());
        filterBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        filterBadge.setTextColor(Color.WHITE);

        // Stays hidden until setFilterBadgeCount receives a count above 0.
        filterBadge.setVisibility(View.GONE);


        GradientDrawable filterMenuBadgeDraw = new GradientDrawable();
        filterMenuBadgeDraw.setCornerRadius(dipToPxRounded(6));
        filterMenuBadgeDraw.setColor(Color.BLACK);
        filterBadge.setBackground(filterMenuBadgeDraw);

        addView(filterBadge);


        sortBadge=new TextView(getContext());
        RelativeLayout.LayoutParams sParamsBadge = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed like the filter badge, this time over the sort button's top right corner.
        sParamsBadge.addRule(RelativeLayout.RIGHT_OF,sortButton.getId());
        sParamsBadge.topMargin=dipToPxRounded(10);
        sParamsBadge.leftMargin=-dipToPxRounded(20);
        sortBadge.setLayoutParams(sParamsBadge);

        sortBadge.setLines(1);
        sortBadge.setPadding(dipToPxRounded(3),(int)dipToPx(0.5f),dipToPxRounded(3),(int)dipToPx(0.5f));
        sortBadge.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        // Unlike the filter badge, this badge uses the symbol font found by name, so the string
        // from setSortingBadge is drawn with that font's glyphs.
        sortBadge.setTypeface(FontRegistry.getInstance().findByName("IkeaMobile").getTypeface());
        sortBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        sortBadge.setTextColor(Color.WHITE);

        sortBadge.setVisibility(View.GONE);


        GradientDrawable sortMenuBadgeDraw = new GradientDrawable();
        sortMenuBadgeDraw.setCornerRadius(dipToPxRounded(6));
        sortMenuBadgeDraw.setColor(Color.BLACK);
        sortBadge.setBackground(sortMenuBadgeDraw);

        addView(sortBadge);

    }

    public Button getFilteringButton() {
        return filterButton;
    }

    public Button getSortingButton() {
        return sortButton;
    }

    /**
     * count must not be null, because it is unboxed for the comparison. Values above 0 show as
     * plain digits; 0 and below hide the badge and leave its old text in place.
     */
    public void setFilterBadgeCount(Integer count) {

        if (count > 0) {
            filterBadge.setText(count.toString());
            filterBadge.setVisibility(View.VISIBLE);
        } else {
            filterBadge.setVisibility(View.GONE);
        }


    }

    /**
     * Null or empty hides the badge; any other string is shown exactly as given.
     */
    public void setSortingBadge(String sorting) {

        if (sorting != null && sorting.length() > 0) {


            sortBadge.setText(sorting);
            sortBadge.setVisibility(View.VISIBLE);
        } else {
            sortBadge.setVisibility(View.GONE);
        }


    }
    /**
     * Null or empty fills the template with "0", so "" and "0" give the same label; any other
     * value goes in unchanged.
     */
    public void setTotalValue(String value){

        if (value != null && value.length() > 0) {
            countLabel.setText(LocalizedStrings.localizeFormat("{@ label.listing.product_count @}",value));
        } else {
            countLabel.setText(LocalizedStrings.localizeFormat("{@ label.listing.product_count @}","0"));
        }



    }


}
