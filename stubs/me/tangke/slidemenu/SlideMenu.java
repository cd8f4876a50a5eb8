// Small working replacement for the TangKe SlideMenu view, which no registry here serves: a content
// pane that slides aside (by open/close calls or by a drag) to show a primary menu on the left or a
// secondary menu on the right, and tells a listener of its state and offset. Panes are children
// added with LayoutParams(width, height, role).
package me.tangke.slidemenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlideMenu extends ViewGroup {

    /** States; the open ones are named by the way the content has moved. */
    public static final int STATE_CLOSE = 1;
    public static final int STATE_OPEN_LEFT = 2;
    public static final int STATE_OPEN_RIGHT = 4;
    public static final int STATE_DRAG = 8;
    public static final int STATE_SCROLL = 16;

    /** Slide directions a drag may take (flags): left shows the secondary menu, right the primary. */
    public static final int SLIDE_DIRECTION_LEFT = 1;
    public static final int SLIDE_DIRECTION_RIGHT = 2;

    /** Slide modes: the menu slides in over the content, or the content slides off the menu. */
    public static final int SLIDE_MODE_SLIDE_MENU = 1;
    public static final int SLIDE_MODE_SLIDE_CONTENT = 2;

    private static final int ANIMATION_DURATION = 250;
    private static final int EDGE_WIDTH_DP = 24;
    private static final int MENU_MARGIN_DP = 56;

    public interface OnSlideStateChangeListener {
        void onSlideStateChange(int state);

        void onSlideOffsetChange(float offsetPercent);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int ROLE_CONTENT = 0;
        public static final int ROLE_PRIMARY_MENU = 1;
        public static final int ROLE_SECONDARY_MENU = 2;

        public int role;

        public LayoutParams(int width, int height, int role) {
            super(width, height);
            this.role = role;
        }
    }

    private int currentState = STATE_CLOSE;
    private int offset;
    private int slideDirection = SLIDE_DIRECTION_LEFT | SLIDE_DIRECTION_RIGHT;
    private int slideMode = SLIDE_MODE_SLIDE_CONTENT;
    private boolean edgeSlideEnable;
    private OnSlideStateChangeListener onSlideStateChangeListener;
    private ValueAnimator animator;

    private final int touchSlop;
    private final int edgeWidth;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public SlideMenu(Context context, AttributeSet attrs) {
        // The attributes go only to the base view: unlike the library, this one reads no slide
        // mode, direction or shadow from XML, so the field defaults hold until the setters are
        // called.
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeWidth = (int) (EDGE_WIDTH_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        setChildrenDrawingOrderEnabled(true);
    }

    /** The width a menu pane is given: the screen width less a strip through which the content shows. */
    public static int getMenuWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(0, metrics.widthPixels - (int) (MENU_MARGIN_DP * metrics.density + 0.5f));
    }

    public int getCurrentState() {
        return currentState;
    }

    /** True unless the menu is closed (an open, dragged or moving menu counts as open). */
    public boolean isOpen() {
        return currentState != STATE_CLOSE;
    }

    public void setEdgeSlideEnable(boolean enable) {
        edgeSlideEnable = enable;
    }

    public void setSlideMode(int mode) {
        slideMode = mode;
        requestLayout();
        invalidate();
    }

    public void setSlideDirection(int direction) {
        slideDirection = direction;
    }

    public void setOnSlideStateChangeListener(OnSlideStateChangeListener listener) {
        onSlideStateChangeListener = listener;
    }

    public OnSlideStateChangeListener getOnSlideStateChangeListener() {
        return onSlideStateChangeListener;
    }

    /** Slides the content left to show the secondary menu, or right to show the primary one. */
    public void open(boolean slideLeft, boolean animated) {
        View pane = paneFor(slideLeft ? LayoutParams.ROLE_SECONDARY_MENU : LayoutParams.ROLE_PRIMARY_MENU);
        if (pane != null) {
            slideTo(slideLeft ? -paneWidth(pane) : paneWidth(pane), animated);
        }
    }

    public void close(boolean animated) {
        slideTo(0, animated);
    }

    public void toggle(boolean slideLeft, boolean animated) {
        if (isOpen()) {
            close(animated);
        } else {
            open(slideLeft, animated);
        }
    }

    private View paneFor(int role) {
        // The last added pane of a role is the one shown, so a pane added over another one covers it
        // until it is removed.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).role == role) {
                return child;
            }
        }
        return null;
    }

    private int paneWidth(View pane) {
        if (pane.getMeasuredWidth() > 0) {
            return pane.getMeasuredWidth();
        }
        int width = pane.getLayoutParams().width;
        return width > 0 ? width : getWidth();
    }

    private int maxOffset(boolean right) {
        View pane = paneFor(right ? LayoutParams.ROLE_PRIMARY_MENU : LayoutParams.ROLE_SECONDARY_MENU);
        return pane == null ? 0 : paneWidth(pane);
    }

    private void setState(int state) {
        if (currentState != state) {
            currentState = state;
            if (onSlideStateChangeListener != null) {
                onSlideStateChangeListener.onSlideStateChange(state);
            }
        }
    }

    private void setOffset(int newOffset) {
        if (offset == newOffset) {
            return;
        }
        offset = newOffset;
        layoutPanes();
        invalidate();
        if (onSlideStateChangeListener != null) {
            int width = maxOffset(offset > 0);
            onSlideStateChangeListener.onSlideOffsetChange(width == 0 ? 0f : (float) offset / width);
        }
    }

    private void slideTo(final int target, boolean animated) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        final int endState = target == 0 ? STATE_CLOSE : (target < 0 ? STATE_OPEN_LEFT : STATE_OPEN_RIGHT);
        if (!animated || target == offset) {
            setOffset(target);
            setState(endState);
            return;
        }
        setState(STATE_SCROLL);
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    animator = null;
                    setOffset(target);
                    setState(endState);
                }
            }
        });
        animator.start();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A pane added again (the same listing's filter panel opened a second time) moves to the top of its role.
        if (child.getParent() == this) {
            removeView(child);
        }
        super.addView(child, index, params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.ROLE_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Every pane that lacks these LayoutParams, children inflated from XML among them, becomes
        // content here, because this class reads no role attribute, unlike the library's
        // layout_role.
        return new LayoutParams(p.width, p.height, LayoutParams.ROLE_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            child.measure(getChildMeasureSpec(childWidthSpec, 0, lp.width), getChildMeasureSpec(childHeightSpec, 0, lp.height));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutPanes();
    }

    private void layoutPanes() {
        int width = getWidth();
        boolean slideContent = slideMode == SLIDE_MODE_SLIDE_CONTENT;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int left;
            switch (((LayoutParams) child.getLayoutParams()).role) {
                case LayoutParams.ROLE_PRIMARY_MENU:
                    left = slideContent ? 0 : Math.min(offset, childWidth) - childWidth;
                    break;
                case LayoutParams.ROLE_SECONDARY_MENU:
                    left = slideContent ? width - childWidth : width + Math.max(offset, -childWidth);
                    break;
                default:
                    left = slideContent ? offset : 0;
            }
            child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The content is drawn over the menus when it slides, under them when they slide.
        int contentIndex = indexOfChild(paneFor(LayoutParams.ROLE_CONTENT));
        if (contentIndex < 0) {
            return i;
        }
        if (slideMode == SLIDE_MODE_SLIDE_CONTENT) {
            if (i == childCount - 1) {
                return contentIndex;
            }
            return i < contentIndex ? i : i + 1;
        }
        if (i == 0) {
            return contentIndex;
        }
        return i <= contentIndex ? i - 1 : i;
    }

    /** Whether x falls on the part of the content that no menu covers. */
    private boolean isOnContent(float x) {
        if (offset > 0) {
            return x >= offset;
        }
        return x <= getWidth() + offset;
    }

    private boolean canStartDrag(float x, float y) {
        float dx = x - downX;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(y - downY)) {
            return false;
        }
        if (offset != 0) {
            return true;
        }
        boolean right = dx > 0;
        if ((slideDirection & (right ? SLIDE_DIRECTION_RIGHT : SLIDE_DIRECTION_LEFT)) == 0 || maxOffset(right) == 0) {
            return false;
        }
        return !edgeSlideEnable || (right ? downX <= edgeWidth : downX >= getWidth() - edgeWidth);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // While a menu shows, the uncovered content only takes a tap that closes the menu.
                return offset != 0 && isOnContent(downX);
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartDrag(ev.getX(), ev.getY())) {
                    startDrag(ev.getX());
                }
                return dragging;
            default:
                return dragging;
        }
    }

    private void startDrag(float x) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        dragging = true;
        lastX = x;
        getParent().requestDisallowInterceptTouchEvent(true);
        setState(STATE_DRAG);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartDrag(ev.getX(), ev.getY())) {
                    startDrag(ev.getX());
                }
                if (dragging) {
                    int newOffset = offset + (int) (ev.getX() - lastX);
                    newOffset = Math.max(-maxOffset(false), Math.min(maxOffset(true), newOffset));
                    lastX = ev.getX();
                    setOffset(newOffset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The menu settles on the side it was dragged past half of its width.
                    int width = maxOffset(offset > 0);
                    slideTo(Math.abs(offset) * 2 > width ? (offset > 0 ? width : -width) : 0, true);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset != 0 && isOnContent(ev.getX())) {
                    close(true);
                }
                return true;
            default:
                return true;
        }
    }
}
