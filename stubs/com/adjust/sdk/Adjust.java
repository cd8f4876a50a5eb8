// Stand-in for the Adjust attribution SDK, which no registry here serves: keeps the config it was
// started with, the events it is handed and whether an activity is in front, so a test can read
// them. It sends nothing.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {

    public static AdjustConfig config;
    public static final List<AdjustEvent> events = new ArrayList<>();
    public static boolean resumed;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }
}
