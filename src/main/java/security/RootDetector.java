package security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Signs that the device is rooted. Each check answers true when its sign is found; a check that
 * cannot be run answers false.
 */
public class RootDetector {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su", "/su/bin/su"};
    private static final String[] ROOT_APPS = {"com.noshufou.android.su", "com.noshufou.android.su.elite",
            "eu.chainfire.supersu", "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su",
            "com.topjohnwu.magisk", "com.kingroot.kinguser", "com.kingo.root"};
    private static final String[] ROOT_PATHS = {"/system/app/Superuser.apk", "/system/etc/init.d/99SuperSUDaemon",
            "/dev/com.koushikdutta.superuser.daemon/", "/system/xbin/daemonsu", "/sbin/magisk", "/cache/.disable_magisk"};

    private final Context context;

    public RootDetector(Context context) {
        this.context = context;
    }

    /** The system was built with test keys. */
    public boolean checkBuildTags() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /** An su binary is present in one of the usual places. */
    public boolean checkSuBinaries() {
        return anyExists(SU_PATHS);
    }

    /** The build fingerprint names test keys. */
    public boolean checkTestKeys() {
        return Build.FINGERPRINT != null && Build.FINGERPRINT.contains("test-keys");
    }

    /** A root-management app is installed. */
    public boolean checkRootApps() {
        PackageManager packageManager = context.getPackageManager();
        for (String name : ROOT_APPS) {
            try {
                packageManager.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    /** Files that only root tools leave behind. */
    public boolean checkRootPaths() {
        return anyExists(ROOT_PATHS);
    }

    /** System properties of a debuggable or insecure build (ro.debuggable=1, ro.secure=0). */
    public boolean checkDangerousProps() {
        return "1".equals(getProperty("ro.debuggable")) || "0".equals(getProperty("ro.secure"));
    }

    private static boolean anyExists(String[] paths) {
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static String getProperty(String name) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"getprop", name});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line = reader.readLine();
                return line == null ? null : line.trim();
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
