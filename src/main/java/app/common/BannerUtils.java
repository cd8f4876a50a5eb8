package app.common;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

/**
 * Screen measures used to place banners, modals and simulated touches.
 */
public final class BannerUtils {

    private BannerUtils() {
    }

    /** Height of the status bar in px, 0 when the system has none. */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** Top-left corner of the view on the screen, in px. */
    public static Point getLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    /** Height of the banner slider in px: 200dp, the same as the store map. */
    public static int getSliderHeight(Context context) {
        return Math.round(200 * context.getResources().getDisplayMetrics().density);
    }
}
