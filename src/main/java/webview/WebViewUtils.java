package webview;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;
import android.webkit.WebView;

/**
 * Reads which System WebView the app runs on.
 */
public class WebViewUtils {

    /**
     * The WebView package name and its version name; "undefined" for what can't be read.
     */
    public static Pair<String, String> getWebViewInfo(PackageManager packageManager) {
        PackageInfo info = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                info = WebView.getCurrentWebViewPackage();
            } else {
                info = packageManager.getPackageInfo("com.google.android.webview", 0);
            }
        } catch (Exception e) {
            info = null;
        }
        if (info == null || info.versionName == null) {
            return new Pair<>("undefined", "undefined");
        }
        return new Pair<>(info.packageName, info.versionName);
    }
}
