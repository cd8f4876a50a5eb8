package tracking;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reports the screen the user is on to analytics, named after the activity that shows it. A page
 * that knows a better name sets it afterwards.
 */
public final class ScreenTracker {

    private ScreenTracker() {
    }

    public static void trackScreen(Activity activity) {
        if (activity == null) return;
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, activity.getClass().getSimpleName(), null);
    }
}
