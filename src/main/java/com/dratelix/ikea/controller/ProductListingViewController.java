/*
 * Shows a product listing page with a filter and sort header above the web view, and a side panel
 * for choosing filters or sorting. loadView builds the header and wires its two buttons to the
 * "ui.filterOrSort" command. viewDidLoad places the web view below the header and hides or reveals
 * the header as the page scrolls. viewWillAppear builds the panel's navigator once, and
 * "ui.filterOrSort" pushes a filters or sorting page into it and opens the slide menu. The panel's
 * listeners answer the stored request once the menu has closed, and dispose detaches the panel
 * again.
 */
package com.dratelix.ikea.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.rollo.ui.HybridPageController;
import com.dratelix.rollo.ui.RouteState;
import com.dratelix.uikit.ViewController;

import app.api2.SessionSettings;
import app.common.AppUtils;
import app.common.LocalizedStrings;
import app.datepicker.WebViewBridge;
import app.page.FilterController;
import app.page.FiltersListener;
import app.page.SortingListener;
import app.router.RolloPackage;
import app.search.ProductListingHeader;

import me.tangke.slidemenu.SlideMenu;

import java.util.HashMap;

public class ProductListingViewController extends BaseOperationController {

    /**
     * Read in viewDidLoad: when false, the header is never added and the web view keeps its own
     * layout.
     */
    public Boolean shouldShowFilterView;
    /**
     * Created in loadView; its generated id lets the web view be placed below it.
     */
    ProductListingHeader _filterHeader;
    /**
     * The running header slide animation, or null when none runs; each onAnimationEnd clears it.
     */
    ValueAnimator _animatorScroll;
    /**
     * Scroll position (22dp) at or below which a header that is GONE is revealed again.
     */
    int headerGap;
    /**
     * Minimum step between scroll callbacks (30dp): a downward step larger than it hides the
     * header, and an upward step larger than a quarter of it reveals the header.
     */
    int scrollDelta;
    /**
     * Route state for the side panel; null until the first viewWillAppear and again after dispose,
     * and used there as the sign that the panel must be built.
     */
    private RouteState _subContext;
    private FilterController _listingOptNavigator;
    /**
     * requestId of the latest ui.filterOrSort call; both panel listeners respond to this id, so a
     * newer call takes over the pending answer.
     */
    private long listingOptInvocation;
    private HybridPageController _filterView;
    private HybridPageController _sortingView;

    /**
     * Layout rule that puts a view directly below _filterHeader; it needs the id assigned in
     * loadView.
     */
    private RelativeLayout.LayoutParams getFilterHeaderLayoutParams() {
        RelativeLayout.LayoutParams filterHeaderLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        filterHeaderLayoutParams.addRule(RelativeLayout.BELOW, _filterHeader.getId());
        return filterHeaderLayoutParams;
    }

    /**
     * Slides the 44dp header by animating its negative top margin. The 44dp matches the header
     * height set in loadView. When hide is true the header moves up by its full height;
     * otherwise it moves back toward a zero margin.
     */
    private void productHeaderRevealOrHide(Boolean hide, Boolean animated) {
        // The same params object is changed in place by every update, so requestLayout is needed
        // to apply each new margin.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) _filterHeader.getLayoutParams();
        int headerHeight = AppUtils.dipToPxRounded(44);
        // Hide filter header
        if (hide) {
            if (animated) {
                // Listeners are removed before cancel because ValueAnimator.cancel also calls
                // onAnimationEnd; the old end callback would otherwise hide the header or null the
                // field in the middle of this switch.
                if (_animatorScroll != null) {
                    _animatorScroll.removeAllListeners();
                    _animatorScroll.cancel();
                    _animatorScroll.removeAllUpdateListeners();
                }
                // Starts from the current margin, so a reversed slide continues from where the
                // last one stopped; for example, from a margin of -20px a hide runs on to minus
                // the full header height.
                _animatorScroll = ValueAnimator.ofInt(layoutParams.topMargin, -headerHeight);
                _animatorScroll.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        layoutParams.topMargin = (int) valueAnimator.getAnimatedValue();
                        _filterHeader.requestLayout();
                    }
                });
                _animatorScroll.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is set only when the hide finishes, so the header stays visible
                        // while it slides out.
                        _filterHeader.setVisibility(View.GONE);
                        _animatorScroll = null;
                    }
                });
                _animatorScroll.setDuration(300);
                _animatorScroll.start();
            } else {
                // Without animation only the margin changes; visibility is not touched here.
                layoutParams.topMargin = -headerHeight;
            }
        }
        // Reveal filter header
        else {
            if (animated) {
                if (_animatorScroll != null) {
                    _animatorScroll.removeAllListeners();
                    _animatorScroll.cancel();
                    _animatorScroll.removeAllUpdateListeners();
                }
                _animatorScroll = ValueAnimator.ofInt(layoutParams.topMargin, 0);
                _animatorScroll.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        layoutParams.topMargin = (int) valueAnimator.getAnimatedValue();
                        _filterHeader.requestLayout();
                    }
                });
                _animatorScroll.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        _animatorScroll = null;
                    }
                });
                _animatorScroll.setDuration(300);
                _animatorScroll.start();
            } else {
                layoutParams.topMargin = 0;
            }
            layoutParams.topMargin = -headerHeight;
            _filterHeader.requestLayout();
            _filterHeader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (_listingOptNavigator != null) {
            // The panel container is detached only when a navigator exists; both fields are
            // cleared so the next viewWillAppear builds a new panel.
            RootActivity.getTopInstance().getSlideMenu().removeView(_listingOptNavigator.container());
            // Only the right direction is set here; the filter/sort handler allows both when the
            // panel opens.
            RootActivity.getTopInstance().getSlideMenu().setSlideDirection(SlideMenu.SLIDE_DIRECTION_RIGHT);
            _listingOptNavigator = null;
            _subContext = null;
        }
    }

    @Override
    public void initExtendedCommands() {
        super.initExtendedCommands();

        // Receives the listing total from the page; the raw value is shown through toString and
        // the header is slid into view.
        glue.register("ui.updateCount", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand invocation) {
                _filterHeader.setTotalValue(invocation.raw.toString());
                productHeaderRevealOrHide(false, true);
            }
        });

        glue.register("ui.filterOrSort", 0, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(final WebViewBridge.InvokedCommand invocation) {

                // Mode 1 comes from the filter button; any other value, such as 2 from the sort
                // button, opens sorting. This relies on viewWillAppear having built
                // _listingOptNavigator.
                if (invocation.data.get("mode").equals(1)) {
                    HashMap<String, Object> data = invocation.data;
                    // Flags for the filters page are derived from the current page name; for
                    // example, a page containing "store-search.htm" sends fromSearch true and the
                    // other two false.
                    data.put("fromSearch", ProductListingViewController.this.pageName().contains("store-search.htm"));
                    data.put("isNewProducts", ProductListingViewController.this.pageName().contains("products.htm?isNewProducts=true"));
                    data.put("isDiscountProducts", ProductListingViewController.this.pageName().contains("products.htm?isDiscountProducts=true"));

                    _filterView = null;
                    if (_filterView == null) {
                        // A fresh filters page is pushed into the panel, given a title, and handed
                        // the data through its own glue.
                        _filterView = _listingOptNavigator.createController().initWithPage("filters.htm");
                        _listingOptNavigator.pushController(_filterView, true);
                        _listingOptNavigator.setTitle(LocalizedStrings.localize("{@ label.listing.filters @}"));
                        _filterView.glue.trigger("filter", data);
                    } else {
                        if (_listingOptNavigator.currentOperation() != _filterView) {
                            _listingOptNavigator.pushController(_filterView, true);
                        }
                        _listingOptNavigator.popToOperationAt(0);
                        _filterView.glue.trigger("filter", data);
                    }
                } else {
                    _sortingView = null;
                    if (_sortingView == null) {
                        // Same as for filters, but the sorting page gets the incoming data
                        // unchanged.
                        _sortingView = _listingOptNavigator.createController().initWithPage("sorting.htm");
                        _listingOptNavigator.pushController(_sortingView, true);
                        _listingOptNavigator.setTitle(LocalizedStrings.localize("{@ label.listing.sorting @}"));
                        _sortingView.glue.trigger("sort", invocation.data);
                    } else {
                        if (_listingOptNavigator.currentOperation() != _sortingView) {
                            _listingOptNavigator.pushController(_sortingView, true);
                        }
                        _sortingView.glue.trigger("sort", invocation.data);
                    }
                }

                // Hold current context to response
                listingOptInvocation = invocation.requestId;
                // Prepare slide menu view for presenting content
                RootActivity.getTopInstance().getSlideMenu().addView(_listingOptNavigator.container(), new SlideMenu.LayoutParams(SlideMenu.getMenuWidth(RootActivity.getTopInstance()), RelativeLayout.LayoutParams.MATCH_PARENT, SlideMenu.LayoutParams.ROLE_SECONDARY_MENU));
                RootActivity.getTopInstance().getSlideMenu().setSlideDirection(SlideMenu.SLIDE_DIRECTION_LEFT | SlideMenu.SLIDE_DIRECTION_RIGHT);
                RootActivity.getTopInstance().getSlideMenu().invalidate();
                RootActivity.getTopInstance().getSlideMenu().requestLayout();
                // The menu opens only after the container has been added as its secondary menu at
                // the slide menu's width and laid out again.
                RootActivity.getTopInstance().getSlideMenu().open(true, true);
                _listingOptNavigator.listenAppear(true);

            }
        });

        // Forwards the call's "f" value to the panel's filtersListener when both exist; that
        // listener sends the answer to listingOptInvocation.
        glue.register("filter", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand invocation) {

                if (_listingOptNavigator != null) {
                    FiltersListener filtersListener = _listingOptNavigator.filtersListener;
                    if (filtersListener != null) {
                        filtersListener.onFiltersChanged(invocation.data.get("f"));
                    }
                }
            }
        });


        // Same forwarding for sorting, using the "s" value.
        glue.register("sort", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand invocation) {

                if (_listingOptNavigator != null) {
                    SortingListener sortingListener = _listingOptNavigator.sortingListener;
                    if (sortingListener != null) {
                        sortingListener.onSortingChanged(invocation.data.get("s"));
                    }
                }
            }
        });

    }

    @Override
    protected void loadView() {

        shouldShowStoreHeader = false;
        shouldShowFilterView = true;
        // Thresholds for the scroll listener in viewDidLoad, converted from dp once per load.
        headerGap = AppUtils.dipToPxRounded(22);
        scrollDelta = AppUtils.dipToPxRounded(30);

        super.loadView();
        _filterHeader = new ProductListingHeader(getContext());
        // A generated id is needed because the web view is placed with a BELOW rule on it.
        _filterHeader.setId(View.generateViewId());
        _filterHeader.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dipToPxRounded(44)));
        // With shoppingType 2 the filter badge starts at 1, except on the new-products and
        // discount-products listings.
        if ((SessionSettings.getInstance().getSetting("shoppingType")) != null && SessionSettings.getInstance().getSetting("shoppingType").equals(2)) {
            if (!pageName().contains("products.htm?isNewProducts=true") && !pageName().contains("products.htm?isDiscountProducts=true")) {
                _filterHeader.setFilterBadgeCount(1);
            }
        }
        // Both buttons go through the same command the page can call, with mode 1 for filters and
        // 2 for sorting.
        _filterHeader.getFilteringButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("mode", 1);
                glue.trigger("ui.filterOrSort", data);
            }
        });

        _filterHeader.getSortingButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("mode", 2);
                glue.trigger("ui.filterOrSort", data);
            }
        });
    }

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();

        if (shouldShowFilterView) {
            contentContainer().addView(_filterHeader);
            // Replaces the web view's layout params so it sits below the header.
            glue.webView.setLayoutParams(getFilterHeaderLayoutParams());
            glue.webView.setOnScrollChangedCallback(new WebViewBridge.ScrollListener() {
                @Override
                public void onScroll(int x, int y, int oldX, int oldY) {

                    // A positive diff means scrolling down. Branches are checked in order: a
                    // downward step while hidden and an upward step while visible change nothing;
                    // near the top a GONE header is revealed; a downward step over scrollDelta
                    // hides it; an upward step over a quarter of scrollDelta reveals it. With
                    // scrollDelta 60 and the header visible, y moving from 200 to 261 hides it;
                    // once it is GONE, y moving from 261 to 245 reveals it, since 16 exceeds 15.
                    int scrollDiff = y - oldY;
                    if (scrollDiff > 0 && _filterHeader.getVisibility() != View.VISIBLE) {
                    } else if (scrollDiff < 0 && _filterHeader.getVisibility() == View.VISIBLE) {
                    } else if (y <= headerGap && _filterHeader.getVisibility() == View.GONE) {
                        productHeaderRevealOrHide(false, true);
                    } else if (scrollDiff > 0 && scrollDiff > scrollDelta) {
                        productHeaderRevealOrHide(true, true);
                    } else if (-1 * scrollDiff > scrollDelta / 4) {
                        productHeaderRevealOrHide(false, true);
                    }
                }
            });
            // Starts hidden without animation; ui.updateCount slides it in once the page reports a
            // total.
            productHeaderRevealOrHide(true, false);
        }
    }

    @Override
    public void viewWillAppear(ViewController fromViewController, Boolean animated) {
        super.viewWillAppear(fromViewController, animated);

        if (_subContext == null) {
            // The panel's route state comes from the "app.ext" package parameters, and the
            // navigator is rooted in a new RelativeLayout with a white background.
            _subContext = new RouteState.RouteStateFactory().fromParams((HashMap<String, Object>) RolloPackage.getInstance().getPackages().get("app.ext"));
            RelativeLayout rl = new RelativeLayout(getContext());
            _listingOptNavigator = new FilterController.FilterControllerFactory(rl).buildRoot(_subContext);
            rl.setBackgroundColor(Color.WHITE);

            _listingOptNavigator.filtersListener = new FiltersListener() {
                @Override
                public void onFiltersChanged(final Object filters) {
                    // The answer waits for the menu to close: a one-shot state listener is
                    // installed, then either the menu is closed or the listener is called
                    // directly.
                    final SlideMenu slideMenu = RootActivity.getTopInstance().getSlideMenu();
                    slideMenu.setOnSlideStateChangeListener(new SlideMenu.OnSlideStateChangeListener() {
                        @Override
                        public void onSlideOffsetChange(float offset) {
                        }

                        @Override
                        public void onSlideStateChange(int state) {

                            if (state == SlideMenu.STATE_CLOSE) {

                                // A null value sends no response but still clears the listener; a
                                // value that is not a map is answered with false and status 0.
                                if (filters != null) {
                                    if (filters instanceof HashMap<?, ?>) {
                                        HashMap<String, Object> f_filters = (HashMap<String, Object>) filters;
                                        // The badge count is all keys, minus each fixed key
                                        // present with a non-null value; HasStock is subtracted
                                        // only when HasDiscount is also present, and priceFrom
                                        // plus priceTo together count as one. For example,
                                        // {Keyword, Page, Color, priceFrom, priceTo} gives 5 - 1 -
                                        // 1 - 1 = 2.
                                        int filterSize = f_filters.keySet().toArray().length;

                                        if (f_filters.get("Keyword") != null)
                                            filterSize = filterSize - 1;
                                        if (f_filters.get("Categories") != null)
                                            filterSize = filterSize - 1;
                                        if (f_filters.get("Page") != null)
                                            filterSize = filterSize - 1;
                                        if (f_filters.get("SprCodes") != null)
                                            filterSize = filterSize - 1;
                                        if (f_filters.get("IsNew") != null)
                                            filterSize = filterSize - 1;
                                        if (f_filters.get("HasDiscount") != null) {
                                            filterSize = filterSize - 1;
                                            if (f_filters.get("HasStock") != null)
                                                filterSize = filterSize - 1;
                                        }
                                        if (f_filters.get("priceFrom") != null && f_filters.get("priceTo") != null)
                                            filterSize = filterSize - 1;

                                        _filterHeader.setFilterBadgeCount(filterSize);
                                        glue.respondWith(listingOptInvocation, f_filters, 1);


                                    } else {
                                        glue.respondWith(listingOptInvocation, false, 0);
                                    }

                                }

                                // Cleared so a later close of the menu does not send this response
                                // again.
                                RootActivity.getTopInstance().getSlideMenu().setOnSlideStateChangeListener(null);
                            }
                        }
                    });
                    // If isOpen() is true, close(true) is called and the response waits for state 1.
                    // Otherwise the listener runs at once with state 1.
                    if (slideMenu.isOpen()) {
                        slideMenu.close(true);
                    } else {
                        slideMenu.getOnSlideStateChangeListener().onSlideStateChange(SlideMenu.STATE_CLOSE);
                    }
                }
            };

            _listingOptNavigator.sortingListener = new SortingListener() {
                @Override
                public void onSortingChanged(final Object sortBy) {
                    final SlideMenu slideMenu = RootActivity.getTopInstance().getSlideMenu();
                    slideMenu.setOnSlideStateChangeListener(new SlideMenu.OnSlideStateChangeListener() {
                        @Override
                        public void onSlideOffsetChange(float offset) {

                        }

                        @Override
                        public void onSlideStateChange(int state) {

                            if (state == SlideMenu.STATE_CLOSE) {

                                // A non-empty string shows the fixed sort badge, and an empty
                                // string or null clears it; any other type returns at once without
                                // responding or clearing the listener.
                                if (sortBy != null) {
                                    if (sortBy instanceof String) {
                                        _filterHeader.setSortingBadge(((String) sortBy).length() > 0 ? "\ue93d" : "");
                                    } else {
                                        return;
                                    }
                                } else {
                                    _filterHeader.setSortingBadge("");
                                }

                                // The sort value, which may be null, is sent back under "sort"
                                // with status 1.
                                HashMap<String, Object> result = new HashMap<String, Object>();
                                result.put("sort", sortBy);
                                glue.respondWith(listingOptInvocation, result, 1);
                                RootActivity.getTopInstance().getSlideMenu().setOnSlideStateChangeListener(null);
                            }
                        }
                    });
                    if (slideMenu.isOpen()) {
                        slideMenu.close(true);
                    } else {
                        slideMenu.getOnSlideStateChangeListener().onSlideStateChange(SlideMenu.STATE_CLOSE);
                    }
                }
            };
        }
    }
}
