package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dratelix.ikea.activity.RootActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. When all are held the callback is answered at once; otherwise, if ask is
 * true, the user is asked (request code 1000) and RootActivity answers the callback it keeps.
 */
public final class PermissionHelper {
    public static final int REQUEST_CODE = 1000;

    private PermissionHelper() {
    }

    public static void request(Activity activity, List<String> permissions, boolean ask, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
        } else if (!ask) {
            callback.onDenied();
        } else {
            if (activity instanceof RootActivity) {
                ((RootActivity) activity).permissionCallback = callback;
            }
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
