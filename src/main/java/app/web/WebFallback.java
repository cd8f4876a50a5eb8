package app.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens a link outside the app, in the browser or the app that handles it.
 */
public final class WebFallback {

    private WebFallback() {
    }

    /**
     * Returns false when there is no context or nothing can open the link. newTask starts it in a
     * task of its own, which a non-activity context needs.
     */
    public static boolean open(Context context, String url, boolean newTask) {
        if (context == null || url == null) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e("WebFallback", "No app opens " + url);
            return false;
        }
    }
}
