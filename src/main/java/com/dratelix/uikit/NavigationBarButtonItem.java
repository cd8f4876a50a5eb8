/*
 * A text button for a navigation bar that can show a number badge and take its text colour from a
 * colour string. Create builds a button laid out for a RelativeLayout bar. setTintColor stores the
 * colour and applies it. setBadgeCount shows or hides a BadgeView, which is built on first use and
 * reused afterwards.
 */
package com.dratelix.uikit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.dratelix.uikit.badge.BadgeView;

public class NavigationBarButtonItem extends AppCompatButton {
    private BadgeView _badge = null;
    private String tintColor;

    public NavigationBarButtonItem( Context context ) {
        super(context);
    }

    public NavigationBarButtonItem( Context context, AttributeSet attrs ) {
        super(context, attrs);
    }

    public NavigationBarButtonItem( Context context, AttributeSet attrs, int defStyleAttr ) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout params are RelativeLayout ones, so the parent should be a RelativeLayout; the
     * button fills the bar's height and gets a 5dp left margin, e.g. 10px at density 2.0.
     */
    public static NavigationBarButtonItem Create(Context ctx) {
        float density = ctx.getResources().getDisplayMetrics().density;

        NavigationBarButtonItem button = new NavigationBarButtonItem(ctx);

        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins( (int)(5 * density), 0, 0, 0);

        button.setLayoutParams(params);

        return button;
    }

    public boolean hasTintColor() {
        return !TextUtils.isEmpty(this.tintColor);
    }

    public String getTintColor() {
        return tintColor;
    }

    public void setTintColor(String tintColor) {
        this.tintColor = tintColor;

        // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException for
        // strings it cannot parse.
        setTextColor(Color.parseColor(tintColor));
    }

    private BadgeView badgeView() {
        if ( this._badge == null ) {
            this._badge = new BadgeView( getContext(), this );

            // On API 21+ this removes the default animation that raises the button's elevation
            // while it is pressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                this.setStateListAnimator(null);

            ViewCompat.setElevation(this._badge, convertPx(3));

            this._badge.setBadgeMargin(0, 0);
        }

        return this._badge;
    }

    public void setBadgeCount(int count, boolean animated ) {
        // Zero or negative counts clear and hide the badge, while 7 shows "7"; even a first call
        // that only hides still creates the badge.
        if ( count <= 0 ) {
            badgeView().setText("");
            badgeView().hide(animated);

            return;
        }

        String text = String.valueOf(count);
        badgeView().setText(text);
        badgeView().show(animated);
    }

    /**
     * Converts with the system display metrics rather than this view's context.
     */
    private int convertPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
