package app.files;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a file of the app to other apps through the app's FileProvider (authority
 * "<package>.fileprovider", paths in res/xml/file_paths.xml).
 */
public final class FileOpener {

    private FileOpener() {
    }

    /** A content Uri that other apps may read, for a file under the provider's paths. */
    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Sends the file (ACTION_SEND with EXTRA_STREAM) through a chooser, or opens it in a viewer
     * (ACTION_VIEW) when view is true. Returns false when nothing can take it.
     */
    public static boolean open(Activity activity, File file, String mimeType, boolean view) {
        if (activity == null || file == null || !file.exists()) return false;
        Uri uri = getUri(activity, file);
        Intent intent = new Intent(view ? Intent.ACTION_VIEW : Intent.ACTION_SEND);
        if (view) {
            intent.setDataAndType(uri, mimeType);
        } else {
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(view ? intent : Intent.createChooser(intent, null));
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e("FileOpener", "No app takes " + mimeType);
            return false;
        }
    }
}
