/*
 * An Application subclass that keeps itself as a static instance, holds click-delay settings and
 * installs MultiDex. When getCrashActivity returns a class, onCreate wraps the default
 * uncaught-exception handler to record a crash flag in the "UIKit" shared preferences. On the next
 * launch it clears that flag and starts the crash activity in a fresh task.
 */
package com.dratelix.uikit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class UiKitApplication extends Application {
    private static UiKitApplication instance;

    public static UiKitApplication getInstance() {
        return instance;
    }

    public UiKitApplication() {
        super();
        // getInstance returns null until the platform constructs the application;
        // NavigationBarItem reads it in its field initializers, so items must be created after
        // that.
        instance = this;
    }

    private boolean clickDelayEnabled = false;
    /**
     * Milliseconds, the delay NavigationBarItem passes to postDelayed before re-enabling a clicked
     * item.
     */
    private int clickDelay = 1000;

    public boolean isClickDelayEnabled() {
        return clickDelayEnabled;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }

    public int getClickDelay() {
        return clickDelay;
    }

    /**
     * Returning null turns off all crash handling in onCreate; a subclass can override this to
     * name an Activity class.
     */
    public Class getCrashActivity() {
        return null;
    }

    public Boolean hasCrashed() {
        SharedPreferences prefs = getSharedPreferences("UIKit", Activity.MODE_PRIVATE);
        // Reads false when the flag has never been written.
        return prefs.getBoolean(APP_CRASHED, false);
    }

    private final static String APP_CRASHED = "APP_CRASHED";

    @Override
    public void onCreate() {
        super.onCreate();
        Class cls = getCrashActivity();

        if (cls != null) {
            // The previous handler is kept so the new one can pass the exception on after
            // recording it.
            final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

            // Setup handler for uncaught exceptions.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    SharedPreferences prefs = getSharedPreferences("UIKit", Activity.MODE_PRIVATE);
                    // The flag is written, synchronously, before delegating, because the previous
                    // handler may end the process.
                    prefs.edit().putBoolean(APP_CRASHED, true).commit();

                    if (defaultHandler != null) {
                        defaultHandler.uncaughtException(thread, e);
                    }
                }
            });
            // The flag read here comes from an earlier run, since this run's handler only sets it
            // when a crash happens.
            if (hasCrashed()) {
                SharedPreferences prefs = getSharedPreferences("UIKit", Activity.MODE_PRIVATE);
                prefs.edit().putBoolean(APP_CRASHED, false).apply();
                Intent intent = new Intent(this, cls);
                // NEW_TASK is required to start an activity from a non-activity context, and with
                // CLEAR_TASK it replaces any existing task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.startActivity(intent);
            }
        }
    }
}
