/*
 * Shows a web page with a search bar above it that hides and reappears as the user scrolls. The
 * web view's scroll and over-scroll callbacks feed viewVisibilityControl, which compares each
 * scroll step with two pixel thresholds set in loadView and calls searchHeaderRevealOrHide to
 * animate the bar's top margin. While the bar is shown, the web view is laid out below it; while
 * hidden, that rule is removed so the page can use the space. A transparent view laid over the bar
 * catches taps and opens a separate search page, so the bar itself never takes input here.
 */
package com.dratelix.ikea.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import app.common.AppUtils;

import app.search.SearchBar;

import app.datepicker.WebViewBridge;

public class DepartmentsViewController extends BaseOperationController {

    /**
     * Created once in viewDidLoad and starts out GONE; every other method assumes it exists.
     */
    private SearchBar searchHeaderView;
    /**
     * Scroll offset in pixels (22 dp) at or above which a GONE bar is not brought back just for
     * being near the top.
     */
    private int headerGap;
    /**
     * Scroll step in pixels (30 dp) that must be exceeded to hide the bar; a quarter of it is
     * enough to reveal it again.
     */
    private int scrollDelta;
    private View view;
    /**
     * The single header animation in flight, or null once it has ended; a new animation always
     * cancels the old one.
     */
    private ValueAnimator _animatorScroll;

    /**
     * Ties the web view's top to the bar, so the page moves down when the bar is revealed.
     */
    private void addRuleForWebView(){
        ((RelativeLayout.LayoutParams) ((WebView)glue.webView).getLayoutParams()).addRule(RelativeLayout.BELOW, searchHeaderView.getId());
    }
    /**
     * Reuses one transparent view across calls; each call sets a fresh click listener on it that
     * opens the search page.
     */
    private View clickHandlerView() {
        if ( view == null ) {
            view = new View(getContext());
        }
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchHeaderShow(true);
            }
        });
        return view;
    }

    /**
     * Full width and nav-bar height tall, pushed down by the navigation bar's current height, so
     * the bar and its tap-catching overlay sit in the same place.
     */
    private RelativeLayout.LayoutParams getLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getNavigationBarHeight());
        params.setMargins(0, navigationBar().getHeight(), 0, 0);
        return params;
    }
    /**
     * Animates the bar's top margin to minus 44 dp to hide it, or to 0 to show it, over 300 ms.
     */
    private void searchHeaderRevealOrHide(Boolean isHide, Boolean animated) {
        final SearchBar header = searchHeaderView;
        final RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams) header.getLayoutParams();
        int headerHeight = AppUtils.dipToPxRounded(44);
        if (isHide) {
            if (animated) {
                // Listeners are removed before cancel, because cancel fires onAnimationEnd and the
                // old end listener would otherwise hide the bar or clear the new animator.
                if ( _animatorScroll != null ) {
                    _animatorScroll.removeAllListeners();
                    _animatorScroll.cancel();
                    _animatorScroll.removeAllUpdateListeners();
                }
                // Starts from the current margin, so a hide that interrupts a half-finished reveal
                // continues from where the bar is.
                _animatorScroll = ValueAnimator.ofInt(headerLayoutParams.topMargin, -headerHeight);
                _animatorScroll.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        headerLayoutParams.topMargin = (int) valueAnimator.getAnimatedValue();
                        header.requestLayout();
                    }
                });
                _animatorScroll.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is set only after the slide finishes, so the bar stays visible
                        // while it moves out.
                        header.setVisibility(View.GONE);
                        _animatorScroll = null;
                    }
                });
                _animatorScroll.setDuration(300);
                _animatorScroll.start();
                // The web view's anchor is released as soon as hiding starts, not when it ends.
                removeRuleForWebView();
            } else {
                headerLayoutParams.topMargin = -headerHeight;
            }
        } else {
            if (animated) {
                if ( _animatorScroll != null ) {
                    _animatorScroll.removeAllListeners();
                    _animatorScroll.cancel();
                    _animatorScroll.removeAllUpdateListeners();
                }
                _animatorScroll = ValueAnimator.ofInt(headerLayoutParams.topMargin, 0);
                _animatorScroll.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        headerLayoutParams.topMargin = (int) valueAnimator.getAnimatedValue();
                        header.requestLayout();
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
                headerLayoutParams.topMargin = 0;
            }

            headerLayoutParams.topMargin = -headerHeight;
            header.requestLayout();
            // Revealing makes the bar visible and anchors the web view under it again.
            header.setVisibility(View.VISIBLE);
            addRuleForWebView();
        }
    }
    /**
     * Lets the web view go back to the top of the container once the bar is hiding.
     */
    private void removeRuleForWebView(){
        ((RelativeLayout.LayoutParams) ((WebView)glue.webView).getLayoutParams()).removeRule(RelativeLayout.BELOW);
    }
    /**
     * Only a true value does anything; it pushes the search page without animation.
     */
    private void searchHeaderShow(Boolean show) {
        if ( show ) {
            SearchViewController controller = new SearchViewController();
            controller.initWithPage("store-search.htm");
            navigationController().pushController(controller, false);
        }
    }
    /**
     * Decides from one scroll step (t minus oldt) whether the bar should hide or come back.
     */
    private void viewVisibilityControl(int l, int t, int oldl, int oldt) {
        View header = searchHeaderView;
        int deltaY = t - oldt;
        // Ignores steps that cannot change anything, such as scrolling down while the bar is
        // already hidden or up while it is shown.
        if ((deltaY > 0 && header.getVisibility() != View.VISIBLE) || (deltaY < 0 && header.getVisibility() == View.VISIBLE)) {
            return;
        }
        // Near the top, a hidden bar always comes back. Example: the call (0, 0, 1, 1) gives
        // deltaY of -1, passes the check above while the bar is GONE, and reveals it because 0 is
        // at most headerGap.
        if (t <= headerGap && header.getVisibility() == View.GONE)
            searchHeaderRevealOrHide(false, true);
        else {
            // Down steps larger than scrollDelta hide the bar; up steps larger than scrollDelta /
            // 4 reveal it. Example: with scrollDelta of 90 px, hiding needs more than 90 px and
            // revealing needs more than 22 px, since integer division gives 22.
            if (deltaY > 0) {
                if (deltaY > scrollDelta) {
                    searchHeaderRevealOrHide(true, true);
                }

            } else if (deltaY * -1 > scrollDelta / 4) {
                searchHeaderRevealOrHide(false, true);
            }
        }
    }
    /**
     * An over-scroll clamped at the very top is treated as a small upward step at offset 0, which
     * reveals a hidden bar.
     */
    private void viewVisibilityOverScrolled(int scrollY, boolean clampedY) {
        if (scrollY == 0 && clampedY) {
            viewVisibilityControl(0, 0, 1, 1);
        }
    }

    @Override
    protected void loadView() {
        super.shouldShowStoreHeader = false;
        super.shouldStickyButton = true;
        // The thresholds are set before super.loadView, so they exist before any scroll callback
        // can fire.
        headerGap = AppUtils.dipToPxRounded(22);
        scrollDelta = AppUtils.dipToPxRounded(30);
        super.loadView();
    }
    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
        // The bar and its overlay are added only once, even if viewDidLoad runs again, and the
        // overlay is added second so it lies on top.
        if(searchHeaderView == null) {
            searchHeaderView = new SearchBar(this.getContext(), true);
            searchHeaderView.setVisibility(View.GONE);
            contentContainer().addView(searchHeaderView, getLayoutParams());
            contentContainer().addView(clickHandlerView(), getLayoutParams());
        }
        glue.webView.setOnScrollChangedCallback(new WebViewBridge.ScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                viewVisibilityControl(l, t, oldl, oldt);
            }
        });
        glue.webView.setOnOverScrolledCallback(new WebViewBridge.OverScrollListener() {
            @Override
            public void onOverScrolled(int l, int t, boolean clampedX, boolean clampedY) {
                viewVisibilityOverScrolled(t, clampedY);
            }
        });
        // Makes a synthetic step at offset 0 so the bar is revealed when the page first loads.
        viewVisibilityControl(0, 0, 1, 1);
    }
}
