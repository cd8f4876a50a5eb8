package com.dratelix.uikit;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Represents a navigation bar item using in navigation item.
 *
 */

public class NavigationBarItem extends androidx.appcompat.widget.AppCompatButton {
    /**
     * Color string. Null or empty means the item follows the bar's tint.
     */
    private String tintColor;
    /**
     * Taken from the application object at construction. If no UiKitApplication was created,
     * getInstance returns null and this throws.
     */
    private int clickDelay = UiKitApplication.getInstance().getClickDelay();
    private Object callback = null;

    public NavigationBarItem(Context context) {
        super(context);
    }

    /**
     * Applies defaultTextSize in dp and a 5dp left margin. The bar layout methods keep these
     * params because they reuse existing ones.
     */
    public static NavigationBarItem create(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        NavigationBarItem item = new NavigationBarItem(context);
        item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultTextSize);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins((int) (5 * scale), 0, 0, 0);
        item.setLayoutParams(layoutParams);
        return item;
    }

    /**
     * In dp. It is read when create runs, so a change affects only items created afterwards.
     */
    public static int defaultTextSize = 19;

    /**
     * Returns if the item has a tint color
     * @return Returns true, if item has a tint color. Otherwise false value is returned
     */
    public boolean hasTintColor() {
        return !TextUtils.isEmpty(tintColor);
    }

    /**
     * Gets navigation bar tint color
     * @return Tint color. If no tint color is set, it returns null.
     */
    public String getTintColor() {
        return tintColor;
    }

    public void setClickDelay(int delay) {
        clickDelay = delay;
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // While the delay is enabled, the view ignores clicks for clickDelay ms and is re-enabled
        // on the main looper. A null listener installs no wrapper, so a click does nothing.
        OnClickListener newListener = new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (UiKitApplication.getInstance().isClickDelayEnabled()) {
                    view.setClickable(false);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setClickable(true);
                        }
                    }, clickDelay);
                }
                listener.onClick(view);
            }
        };
        super.setOnClickListener(listener == null ? null : newListener);
    }

    /**
     *
     * Sets navigation bar tint color.
     * @param tintColor Color string accepted by {@link Color#parseColor(String)}, or null or empty
     *                  to follow the bar's tint again.
     */
    public void setTintColor(String tintColor) {
        this.tintColor = tintColor;
        // The field is assigned before parsing. An unparseable string makes parseColor throw
        // IllegalArgumentException and leaves the field set.
        if (hasTintColor()) {
            setTextColor(Color.parseColor(tintColor));
        } else if (null != getParent() && getParent().getParent() instanceof NavigationBar) {
            setTextColor(((NavigationBar) getParent().getParent()).getTintColor());
        }
    }
}
