package app.datepicker;

import android.app.Activity;

/**
 * Whether an activity can still show UI: it exists and is neither finishing nor destroyed.
 */
public class ContextCheck {

    public static boolean isActive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean canShowDialog(Activity activity) {
        return isActive(activity);
    }
}
