/*
 * Slide menu whose dragging can be turned off: when disabled and closed it does not intercept
 * touches, so the menu stays shut and the children receive them.
 */
package com.dratelix.ikea.view;

import android.content.Context;
import android.view.MotionEvent;

import me.tangke.slidemenu.SlideMenu;

public class SlideMenuView extends SlideMenu {

    private boolean _slideEnabled = true;

    public SlideMenuView(Context context) {
        super(context, null);
    }

    public boolean getSlideEnabled() {
        return _slideEnabled;
    }

    public void setSlideEnabled(boolean enabled) {
        _slideEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // An open menu still intercepts while disabled, so it can still be closed.
        if (getSlideEnabled() == false)
            if (getCurrentState() == STATE_CLOSE || getCurrentState() == 0)
                return false;

        return super.onInterceptTouchEvent(event);
    }
}
