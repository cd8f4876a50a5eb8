/*
 * Measures elapsed wall-clock time by key. startTracking records the current time, and a later
 * endTracking with the same key removes that entry and logs the milliseconds at verbose level.
 */
package com.dratelix.uikit;

import android.util.Log;

import java.util.HashMap;

public class PerformanceHelper {
    private static HashMap<String, Number> timeSpans = new HashMap<String, Number>(); // timeSpans[@"key"] = millis

    public static void startTracking(final String timeKey)
    {
        timeSpans.put(timeKey, System.currentTimeMillis());
    }

    public static void endTracking(final String timeKey)
    {
        endTracking(timeKey, null);
    }

    public static void endTracking(final String timeKey, final String additional)
    {
        // An end without a start is ignored, and because the entry is removed, a repeated end for
        // the same key also does nothing.
        if (timeSpans.get(timeKey) == null)
            return;

        long nativeInterval = (Long)timeSpans.remove(timeKey);
        long nativeEndInterval = System.currentTimeMillis();

        long difference = nativeEndInterval - nativeInterval;

        Log.v("PerformanceHelper", "Event Name: " + timeKey + " Difference: " + difference + "ms Extra: " + additional);
    }
}
