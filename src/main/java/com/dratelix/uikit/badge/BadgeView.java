/*
 * Draws a red circle with white 10dp centred text as a badge. It starts GONE. The first show()
 * adds it to the target's parent, with RelativeLayout rules that pin its top and right edges to
 * the target, inset by the margins. Later calls only change visibility, and hide() only sets it
 * GONE.
 */
package com.dratelix.uikit.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A small round count label over the top right corner of a target view. It joins the target's
 * parent the first time it is shown.
 */
public class BadgeView extends TextView {
    private final View target;
    /**
     * The margins count only when set before the first show(), because the layout params are built
     * then.
     */
    private int marginHorizontal = 0;
    private int marginVertical = 0;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        marginHorizontal = horizontal;
        marginVertical = vertical;
    }

    public void show(boolean animated) {
        // Added at most once. The parent must be a ViewGroup, and the alignment rules act only in
        // a RelativeLayout whose target has an id.
        if (getParent() == null && target.getParent() instanceof ViewGroup) {
            // A 16dp square in px: at density 2.0 that is 32.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.ALIGN_TOP, target.getId());
            params.addRule(RelativeLayout.ALIGN_RIGHT, target.getId());
            // The vertical margin pushes it down from the target's top; the horizontal one pulls
            // it left from the target's right edge.
            params.setMargins(0, marginVertical, marginHorizontal, 0);
            ((ViewGroup) target.getParent()).addView(this, params);
        }
        setVisibility(View.VISIBLE);
        if (animated) {
            // Fades in from fully transparent over the default animation duration.
            setAlpha(0f);
            animate().alpha(1f).start();
        }
    }

    public void hide(boolean animated) {
        setVisibility(View.GONE);
    }
}
