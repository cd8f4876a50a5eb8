/*
 * Keeps the application context in a static field and chooses storage folders from it. setContext
 * must run before getContext, getFilesDir or getCacheDir, because they use that field. Both folder
 * methods use app storage on external media when it is mounted, fall back to internal storage, and
 * create the folder if it is missing.
 */
package app.datepicker;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppContext {

    private static Context context;

    public static void setContext(Context ctx) {
        // Keeps the application context, not ctx itself, so the static field does not hold on to
        // one activity.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static File getFilesDir() {
        File sdDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sdDir = getContext().getExternalFilesDir(null);
            // getExternalFilesDir can return null even while mounted; a hidden folder under the
            // storage root is used then.
            if (sdDir == null)
                sdDir = new File(Environment.getExternalStorageDirectory(), ".library");
        }
        // Reached when storage is not mounted or no external folder was found.
        if (sdDir == null)
            sdDir = getContext().getFilesDir();

        if (!sdDir.exists())
            sdDir.mkdirs();
        return sdDir;
    }

    public static File getCacheDir() {
        File sdDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sdDir = getContext().getExternalCacheDir();
        }
        if (sdDir == null)
            sdDir = getContext().getCacheDir();

        if (!sdDir.exists())
            sdDir.mkdirs();
        return sdDir;
    }

    // Does nothing with the given messages.
    public static void log(String... messages) {
    }

}
