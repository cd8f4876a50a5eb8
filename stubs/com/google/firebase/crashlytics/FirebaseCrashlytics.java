// Stand-in for the Firebase Crashlytics SDK, which no registry here serves: keeps the log lines
// and custom keys it is handed, so a test can read them. It sends nothing.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static final List<String> logs = new ArrayList<>();
    public static final Map<String, String> customKeys = new HashMap<>();
    public static boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        logs.add(message);
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** No crash report is ever kept here, so there is nothing to send. */
    public void sendUnsentReports() {
    }
}
