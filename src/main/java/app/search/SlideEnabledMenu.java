/*
 * A SlideMenu whose touch interception can be switched off while the menu is closed; sliding
 * starts enabled.
 */
package app.search;

import android.content.Context;
import android.view.MotionEvent;

import me.tangke.slidemenu.SlideMenu;

public class SlideEnabledMenu extends SlideMenu {

    private boolean slideEnabled;

    public SlideEnabledMenu(Context context) {
        // Null attributes are passed to the base constructor.
        super(context, null);

        this.slideEnabled = true;
    }

    
    public boolean getSlideEnabled() {
        return this.slideEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With sliding disabled, touches still go to the base class for interception unless
        // getCurrentState() returns 0 or STATE_CLOSE.
        if (this.getSlideEnabled() || (this.getCurrentState() != STATE_CLOSE && this.getCurrentState() != 0)) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * Read on each intercepted touch; a menu that is not closed still intercepts whatever the flag
     * says.
     */
    public void setSlideEnabled(boolean enabled) {
        this.slideEnabled = enabled;
    }

}
