// Stand-in for Fabric Crashlytics, which no registry here serves: keeps the log lines and user
// fields it is handed, so a test can read them.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public final class Crashlytics {

    public static final List<String> logs = new ArrayList<>();
    public static String userEmail;
    public static String userName;

    private Crashlytics() {
    }

    public static void log(int priority, String tag, String message) {
        logs.add(tag + ": " + message);
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
