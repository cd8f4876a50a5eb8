// Small working replacement for the synnapps CarouselView, which no registry here serves: a row of
// image pages (each an ImageView with id R.id.img, filled by the ImageListener) shown one at a time
// and changed by a horizontal swipe, over a row of page dots (id R.id.indicatorLayout). A page
// click is the click listener the ImageListener sets on the page's view.
package com.synnapps.carouselview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CarouselView extends FrameLayout {

    private static final int DOT_SIZE_DP = 8;

    private final FrameLayout pagesLayout;
    private final LinearLayout indicatorLayout;
    private final List<ImageView> pages = new ArrayList<>();
    private ImageListener imageListener;
    private int currentItem;
    private int fillColor;
    private int pageColor;
    private int strokeColor;

    private final int touchSlop;
    private final float density;
    private float downX;
    private float downY;
    private boolean swiping;

    public CarouselView(Context context, AttributeSet attrs) {
        // Only the base view sees the attributes: unlike the library, which reads fill, page and
        // stroke colours, indicator radius and slide interval from XML, this one starts with every
        // colour at zero until the setters are called.
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = context.getResources().getDisplayMetrics().density;
        pagesLayout = new FrameLayout(context);
        addView(pagesLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setId(R.id.indicatorLayout);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(indicatorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setImageListener(ImageListener listener) {
        imageListener = listener;
        for (int i = 0; i < pages.size(); i++) {
            bindPage(i);
        }
    }

    /** Makes count new pages, filled by the image listener, and shows the first. */
    public void setPageCount(int count) {
        pagesLayout.removeAllViews();
        pages.clear();
        for (int i = 0; i < count; i++) {
            ImageView page = new ImageView(getContext());
            page.setId(R.id.img);
            pages.add(page);
            pagesLayout.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            bindPage(i);
        }
        currentItem = 0;
        updateIndicator();
        placePages(0, false);
    }

    private void bindPage(int position) {
        if (imageListener != null) {
            imageListener.setImageForPosition(position, pages.get(position));
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Pages change only by swiping here: there is no timer to stop. */
    public void stopCarousel() {
    }

    public void setFillColor(int color) {
        fillColor = color;
        updateIndicator();
    }

    public void setPageColor(int color) {
        pageColor = color;
        updateIndicator();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        updateIndicator();
    }

    public void setIndicatorMarginVertical(int margin) {
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        params.topMargin = margin;
        params.bottomMargin = margin;
        indicatorLayout.setLayoutParams(params);
    }

    public void setIndicatorMarginHorizontal(int margin) {
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        params.leftMargin = margin;
        params.rightMargin = margin;
        indicatorLayout.setLayoutParams(params);
    }

    /** One dot per page: the current one in the fill colour, the others in the page colour. */
    private void updateIndicator() {
        if (indicatorLayout.getChildCount() != pages.size()) {
            indicatorLayout.removeAllViews();
            int size = (int) (DOT_SIZE_DP * density + 0.5f);
            for (int i = 0; i < pages.size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(size / 2, size / 2, size / 2, size / 2);
                indicatorLayout.addView(new View(getContext()), params);
            }
        }
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == currentItem ? fillColor : pageColor);
            dot.setStroke(Math.max(1, (int) density), strokeColor);
            indicatorLayout.getChildAt(i).setBackground(dot);
        }
    }

    /** Puts each page beside the current one, shifted by dx while a swipe is under way. */
    private void placePages(float dx, boolean animated) {
        int width = getWidth();
        for (int i = 0; i < pages.size(); i++) {
            float x = (i - currentItem) * width + dx;
            if (animated) {
                pages.get(i).animate().translationX(x).setDuration(200);
            } else {
                pages.get(i).setTranslationX(x);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placePages(0, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swiping && pages.size() > 1 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (swiping) {
                    placePages(dx, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // A swipe over a quarter of the width turns the page the way it went.
                    if (Math.abs(dx) * 4 > getWidth()) {
                        currentItem = Math.max(0, Math.min(pages.size() - 1, currentItem + (dx < 0 ? 1 : -1)));
                        updateIndicator();
                    }
                    placePages(0, true);
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return true;
        }
    }
}
