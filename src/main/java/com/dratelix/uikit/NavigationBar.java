/*
 * Builds a navigation bar from three transparent RelativeLayouts: left and right containers pinned
 * to the edges with an 8dp margin, and a centered container that holds a bold title TextView and
 * an optional custom title view. The constructor stores the NavigationItem and builds the views.
 * layoutLeftItems and layoutRightItems then rebuild each side from the item's lists, chaining the
 * buttons through fixed ids, and re-fit the title between them. One tint field feeds the title and
 * every item without its own tint, both during layout and in setTintColor.
 */
package com.dratelix.uikit;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collection;
import java.util.Iterator;

public class NavigationBar extends RelativeLayout {
    RelativeLayout leftContainer = null;
    RelativeLayout rightContainer = null;
    TextView titleText = null;
    View titleView = null;
    /**
     * Supplies the title and both item lists; it must be non-null whenever the layout or tint
     * methods run, since they read it without a check.
     */
    NavigationItem navigationItem;
    private int tintColor = Color.BLACK;
    RelativeLayout centerContainer;

    /**
     * Estimates a container's width from its child count alone, 48dp per child plus 8dp, ignoring
     * real widths; for example, at density 3 with two children it returns 2*48*3 + 24 = 312 px.
     */
    private int childrenWidth(ViewGroup viewGroup, float scale) {
        int image_padding = (int)(8 * scale);
        return (int) (viewGroup.getChildCount() * 48 * scale + image_padding);
    }

    private void initViews() {
        LayoutParams selfParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(selfParams);
        // The bar and each of its three containers get their own LayoutTransition, so adding,
        // removing or hiding items animates.
        LayoutTransition layoutTransition = new LayoutTransition();
        this.setLayoutTransition(layoutTransition);
        int screen_padding = 8;
        // Pixels per dp, used to turn the dp constants below into pixel margins.
        float scale = getContext().getResources().getDisplayMetrics().density;
        centerContainer = new RelativeLayout(getContext());
        layoutTransition = new LayoutTransition();
        centerContainer.setLayoutTransition(layoutTransition);
        LayoutParams contParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        contParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerContainer.setLayoutParams(contParams);

        selfParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // These rules last only until layoutTitle, which gives the title fresh params centered in
        // its parent.
        selfParams.addRule(RelativeLayout.CENTER_VERTICAL);
        selfParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleText = new TextView(getContext());
        titleText.setLayoutParams(selfParams);
        titleText.setGravity(RelativeLayout.CENTER_VERTICAL);

        centerContainer.setId(View.generateViewId());
        centerContainer.addView(titleText);
        // The center container is added first, so the left and right containers are drawn above it
        // where they overlap.
        this.addView(centerContainer);

        leftContainer = new RelativeLayout(getContext());
        layoutTransition = new LayoutTransition();
        leftContainer.setLayoutTransition(layoutTransition);
        leftContainer.setId(View.generateViewId());
        this.addView(leftContainer);

        rightContainer = new RelativeLayout(getContext());
        layoutTransition = new LayoutTransition();
        rightContainer.setLayoutTransition(layoutTransition);
        rightContainer.setId(View.generateViewId());
        this.addView(rightContainer);

        LayoutParams leftParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        leftParams.leftMargin = (int)(screen_padding * scale);
        int right_margin = leftParams.leftMargin; // to make symmetry use same margin for both sides
        leftContainer.setLayoutParams(leftParams);
        leftContainer.setBackgroundColor(Color.TRANSPARENT);

        LayoutParams rightParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.rightMargin = right_margin;

        rightContainer.setLayoutParams(rightParams);
        rightContainer.setBackgroundColor(Color.TRANSPARENT);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        titleText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleText.setTypeface(null, Typeface.BOLD);
        titleText.setTextColor(tintColor);
        titleText.setBackgroundColor(Color.TRANSPARENT);
        // setLines(1) then holds the view to one line of height, with end ellipsizing requested.
        titleText.setSingleLine(false);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setLines(1);
        // A non-null item must already have its owner set, because getTitle reads the owner's
        // title.
        if (null != navigationItem && null != navigationItem.getTitle()) {
            titleText.setText(navigationItem.getTitle());
        }
    }

    public NavigationBar(Context context, NavigationItem item) {
        super(context);
        // Stored before initViews so that initViews can read the title from it.
        navigationItem = item;
        initViews();
    }

    private void layoutTitle() {
        // Fresh params drop the initViews rules and center the title, padding it on each side by
        // the estimated width of that side's items so the text keeps clear of them.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        float scale = getContext().getResources().getDisplayMetrics().density;
        int leftWidth = childrenWidth(leftContainer, scale);
        int rightWidth = childrenWidth(rightContainer, scale);
        params.setMargins(leftWidth, 0, rightWidth, 0);

        titleText.setLayoutParams(params); //causes layout update
    }

    /**
     * Removes all of the custom views in navigation bar
     */
    public void clearViews() {
        // The center, left and right containers stay attached, so later layout calls and title
        // views still show.
        leftContainer.removeAllViews();
        rightContainer.removeAllViews();
        // Only the custom title view is detached; titleText stays, and the titleView field keeps
        // its reference, so the show and hide calls still reach the detached view.
        if (null != titleView) {
            centerContainer.removeView(titleView);
        }
    }

    /**
     * Clears the views and drops the item, when the owning controller is destroyed.
     */
    public void destroy() {
        clearViews();
        // After this the layout and tint methods, which read navigationItem, must not be called.
        navigationItem = null;
    }

    /**
     * Hides the navigation bar's title text
     */
    public void hideTitleText() {
        if (null != titleText) {
            titleText.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the title view.
     */
    public void hideTitleView() {
        if (null != titleView) {
            titleView.setVisibility(View.GONE);
        }
    }

    void layoutLeftItems() {
        // Clearing comes first, so a null list leaves this side empty, and the title is then not
        // re-fitted.
        leftContainer.removeAllViews();
        if (null == navigationItem.leftItems) return;
        // each item gets the next id so the following item can be placed relative to it
        int id = 10;
        int tag = 0;
        Iterator<NavigationBarItem> leftItemIterator = navigationItem.leftItems.iterator();
        while (leftItemIterator.hasNext()) {
            NavigationBarItem item = leftItemIterator.next();
            // Any params an item already has must be RelativeLayout.LayoutParams, and addRule adds
            // to the rules they carry from create or an earlier layout.
            RelativeLayout.LayoutParams itemLayoutParmas = (LayoutParams) item.getLayoutParams();
            if (null == itemLayoutParmas) {
                // A width or height of 0 or less, as for a view not yet measured, falls back to
                // wrap-content width and match-parent height.
                int layoutWidth = item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT;
                int layoutHeight = item.getHeight() > 0 ? item.getHeight() : LayoutParams.MATCH_PARENT;
                itemLayoutParmas = new LayoutParams(layoutWidth, layoutHeight);
            }
            // Ids run 11, 12, 13 and so on: the first item is pinned to the left edge and takes id
            // 11, the second is placed RIGHT_OF 11 and takes 12, and so on.
            if (id == 10) {
                itemLayoutParmas.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                itemLayoutParmas.addRule(RelativeLayout.RIGHT_OF, id);
            }
            id++;
            item.setId(id);
            // Items with their own tint keep it; the others take the bar's tint.
            if (!item.hasTintColor()) {
                item.setTextColor(tintColor);
            }
            item.setBackgroundColor(Color.TRANSPARENT);
            item.setLayoutParams(itemLayoutParmas);
            // The tag holds the item's 0-based position on its side.
            item.setTag(tag++);
            leftContainer.addView(item);
        }
        // Re-fits the title to the new count of left items.
        layoutTitle();
    }

    /**
     * Mirrors layoutLeftItems for the right side: ids 21, 22 and so on, with the first item pinned
     * to the right edge and each next one placed LEFT_OF the previous, so the list reads from the
     * edge inward.
     */
    void layoutRightItems() {
        rightContainer.removeAllViews();
        if (null == navigationItem.rightItems) return;
        int id = 20;
        int tag = 0;
        Iterator<NavigationBarItem> rightItemIterator = navigationItem.rightItems.iterator();
        while (rightItemIterator.hasNext()) {
            NavigationBarItem item = rightItemIterator.next();
            RelativeLayout.LayoutParams itemLayoutParmas = (LayoutParams) item.getLayoutParams();
            if (null == itemLayoutParmas) {
                int layoutWidth = item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT;
                int layoutHeight = item.getHeight() > 0 ? item.getHeight() : LayoutParams.MATCH_PARENT;
                itemLayoutParmas = new LayoutParams(layoutWidth, layoutHeight);
            }
            if (id == 20) {
                itemLayoutParmas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                itemLayoutParmas.addRule(RelativeLayout.LEFT_OF, id);
            }
            id++;
            item.setId(id);
            if (!item.hasTintColor()) {
                item.setTextColor(tintColor);
            }
            item.setBackgroundColor(Color.TRANSPARENT);
            item.setLayoutParams(itemLayoutParmas);
            item.setTag(tag++);
            rightContainer.addView(item);
        }
        layoutTitle();
    }

    public int getTintColor() {
        return tintColor;
    }

    /**
     * Returns internal TextView which shows navigation bar title
     * @return Internal TextView which shows navigation bar title
     */
    public TextView getTitleTextView() {
        return titleText;
    }

    /**
     * Returns a custom title view
     * @return Returns a custom title view.
     */
    public View getTitleView() {
        return titleView;
    }

    /**
     * Show  navigation bar's title text
     */
    public void showTitleText() {
        if (null != titleText) {
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show title view
     */
    public void showTitleView() {
        if (null != titleView) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets navigation bar's content color (left, right and text views)
     * @param color color to be set
     */
    public void setTintColor(int color) {
        // Stores the color for later layouts and applies it now to the title and to each item
        // without its own tint; navigationItem must be non-null.
        tintColor = color;
        titleText.setTextColor(color);
        Collection<NavigationBarItem> leftItems = navigationItem.leftItems;
        if (null != leftItems) {
            Iterator<NavigationBarItem> leftItemIterator = leftItems.iterator();

            while (leftItemIterator.hasNext()) {
                NavigationBarItem item = leftItemIterator.next();
                if (!item.hasTintColor()) {
                    item.setTextColor(tintColor);
                }
            }
        }

        Collection<NavigationBarItem> rightItems = navigationItem.rightItems;
        if (null != rightItems) {
            Iterator<NavigationBarItem> rightItemIterator = rightItems.iterator();
            while (rightItemIterator.hasNext()) {
                NavigationBarItem item = rightItemIterator.next();
                if (!item.hasTintColor()) {
                    item.setTextColor(tintColor);
                }
            }
        }
    }

    /**
     * Sets custom view for title. This view is placed to center title
     * @param view title view
     */
    public void setTitleView(View view) {
        // addView puts the view beside titleText in the center container, and titleText stays
        // until hideTitleText is called; Android throws if the view already has a parent.
        titleView = view;
        centerContainer.addView(titleView);
    }
}
