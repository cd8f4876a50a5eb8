/*
 * Sends one Answers custom event that records the device's API level and the installed system
 * WebView package version. If the package lookup or the version parsing fails, the same three
 * WebView attributes are set to "undefined", so every event carries the same keys.
 */
package com.dratelix.ikea.analytics;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.Locale;

public class WebViewVersionLogger {

    public static void sendWebViewEvent(PackageManager packageManager) {
        String android_os_version = String.valueOf(Build.VERSION.SDK_INT);
        CustomEvent webviewVersion = new CustomEvent("System WebView Analyze");
        webviewVersion.putCustomAttribute("OS Version", android_os_version);
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.google.android.webview", 0);
            // The major version is the text before the first dot, e.g. "77.0.3865" gives "77". A
            // name with no dot makes substring(0, -1) throw, which lands in the catch below.
            String majorVersion = packageInfo.versionName.substring(0, packageInfo.versionName.indexOf("."));

            // log data about webview
            webviewVersion.putCustomAttribute("OS Version / System WebView Version Name", String.format(Locale.US, "%s / %s", android_os_version, majorVersion));
            webviewVersion.putCustomAttribute("System WebView Version Name", packageInfo.versionName);
            webviewVersion.putCustomAttribute("System WebView Version Code", String.valueOf(packageInfo.versionCode));
        } catch ( Exception exception ) {
            // log data when exception occurs
            webviewVersion.putCustomAttribute("OS Version / System WebView Version Name", String.format(Locale.US, "%s / %s", android_os_version, "undefined"));
            webviewVersion.putCustomAttribute("System WebView Version Name", "undefined");
            webviewVersion.putCustomAttribute("System WebView Version Code", "undefined");
        }
        // The event is logged in both outcomes.
        Answers.getInstance().logCustom(webviewVersion);
    }
}
