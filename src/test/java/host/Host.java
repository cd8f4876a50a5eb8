package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the host's part under Robolectric: launches activities as the system would, answers permission requests
 * (granting them) and lets the main looper and the app's background calls run.
 */
public class Host {
    public Activity activity;
    /** The activities the app started outside itself (a browser, another app), in order. */
    public final List<Intent> outside = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;

    public Activity launch(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        return activity;
    }

    public Activity launchApp() throws Exception {
        return launchApp(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Starts the app with the given intent, as the system does for the launcher or a link. */
    public Activity launchApp(Intent intent) throws Exception {
        // A device has an id; Robolectric's has none until it is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1c0a7d3b2f4e61");
        return launch(intent);
    }

    /** Launches the app as after an earlier run that chose the given store (start page /home, home tutorial seen). */
    public Activity launchAppWithStore(int storeId) throws Exception {
        java.util.HashMap<String, Object> store = new java.util.HashMap<>();
        store.put("Id", storeId);
        app.api2.SessionSettings.getInstance().setStore(store);
        app.api2.TutorialSettings.getInstance().setFlag("home", true);
        launchApp();
        return runUntil("RootActivity", 20000);
    }

    /** Runs the app for up to maxMillis, following started activities, until one of the given class is up. */
    public Activity runUntil(String activityClass, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            step();
            if (activity.getClass().getName().endsWith(activityClass)) break;
        }
        for (int i = 0; i < 10; i++) step();
        return activity;
    }

    public void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            launch(next);
        } else if (next != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            outside.add(next);
        }
        Thread.sleep(50);
    }
}
