/*
 * Sets up the application process and runs the startup update flow. onCreate wires crash
 * reporting, lifecycle tracking, WebView data directories, an HTTP client loaded with asset
 * certificates, the API base URL and Adjust. checkVersion fetches platform info through
 * VersionCheckCallback, which either posts an update dialog or calls downloadPackage.
 * downloadPackage fetches package info through PackageDownloadCallback and
 * PackageDownloadListener, which report 1, 0 or -1 to handleUpdateResult. pendingUrl and
 * lastCheckTime are shared with those callbacks: lastCheckTime is written after each platform
 * fetch, and pendingUrl is read and cleared as results arrive.
 */
package com.dratelix.ikea;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.dratelix.ikea.activity.SplashActivity;
import com.dratelix.uikit.UiKitApplication;
import com.dratelix.rollo.ui.RolloBaseActivity;

import api.client.ApiClient;
import app.common.AppRouteRegistry;
import app.router.RouteTable;
import app.api2.AuthSession;
import app.api2.SessionSettings;
import app.ssl.SslConfigurator;
import app.datepicker.AppContext;
import app.datepicker.ContextCheck;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import tracking.AdjustLifecycleCallbacks;

import lifecycle.LifecycleTracker;

import okhttp3.OkHttpClient;

import startup.AppInitializer;

import services.ServiceRegistry;

import mobile.MapProvider;

import async.SuccessListener;
import async.TaskResult;
import async.Tasks;

public class IkeaApplication extends UiKitApplication {

    public boolean isReady = false;
    public boolean isPaused = false;
    public boolean isUpdateChecked = false;
    /**
     * A deep link waiting for the splash screen. handleUpdateResult copies it into the splash
     * activity's intent data and then sets it to null, so it is applied only once.
     */
    public String pendingUrl = null;

    /**
     * Time of the last successful platform fetch, written by VersionCheckCallback. It stays null
     * until then, and while it is null the next check is always due.
     */
    Date lastCheckTime = null;

    private LifecycleTracker lifecycleTracker;

    private static IkeaApplication instance;

    public IkeaApplication()
    {
        // Set in the constructor, so getInstance already returns this object inside onCreate,
        // where the certificate loading uses it.
        instance = this;
    }

    // Unless forced, a new check is due only 30 minutes after the last one.
    final Boolean isCheckDue(Boolean force)
    {
        // force is unboxed here, so a null argument throws. VersionCheckCallback passes the
        // mandatory flag, so a mandatory version is checked every time.
        if(force || lastCheckTime == null) {
            return true;
        }

        long diff = TimeUnit.MINUTES.toMillis(30);
        Date now = new Date();

        // The limit is inclusive: 29 minutes after the last check gives false, and exactly 30
        // gives true. A clock set back makes the difference negative, so no check is due until it
        // catches up.
        return now.getTime() - lastCheckTime.getTime() >= diff;
    }

    private void initCrashlytics(){
        final FirebaseCrashlytics crashlytics  = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);
        // The send of stored reports is wrapped in a task and started at once, without waiting for
        // its result.
        Tasks.call(new SuccessListener(){
            @Override
            public void onSuccess(TaskResult result) throws Exception{
                crashlytics.sendUnsentReports();
            }
        }).start();
    }

    /**
     * Result codes come from the package callbacks: 1 when no package was fetched or the lookup
     * failed, 0 when a package finished downloading, and -1 when the download failed. Any other
     * value does nothing.
     */
    final void handleUpdateResult(final Activity activity, final int result)
    {
        // The work touches dialogs and the activity's intent, so it is posted to the activity's UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With nothing new, only the splash screen reacts by moving on. Other activities
                // are left as they are.
                if(result == 1) {// nothing downloaded
                    if (activity instanceof SplashActivity) {
                        if (pendingUrl != null) {
                            Intent intent = ((SplashActivity) activity).getIntent();
                            // The pending link is placed in the intent data so it is in place by
                            // the time checkDeviceAndProceed runs. The field is cleared after
                            // copying.
                            intent.setData(Uri.parse(pendingUrl));
                            ((SplashActivity) activity).setIntent(intent);

                            pendingUrl = null;
                        }
                        ((SplashActivity) activity).checkDeviceAndProceed();
                    }
                } else if(result == -1) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    builder.setTitle(getString(R.string.error_title));
                    builder.setMessage(getString(R.string.update_error));
                    // Back presses and outside taps cannot close the dialog. Only OK or a key,
                    // both of which finish the activity, dismiss it.
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            activity.finish();
                        }
                    });
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                        {
                            activity.finish();

                            // Every key event, down or up, finishes the activity and is consumed.
                            return true;
                        }
                    });

                    // When ContextCheck.isActive rejects the activity, no dialog appears and the
                    // activity stays open.
                    if (ContextCheck.isActive(activity)) {
                        builder.show();
                    }

                } else if( result == 0) {// package downloaded
                    // After a download, the splash screen proceeds as it does in the nothing-new
                    // case. Any other activity is told a new package is ready and is finished once
                    // the user responds.
                    if(activity instanceof SplashActivity) {
                        if(pendingUrl != null) {
                            Intent intent = ((SplashActivity)activity).getIntent();
                            intent.setData(Uri.parse(pendingUrl));
                            ((SplashActivity)activity).setIntent(intent);

                            pendingUrl = null;
                        }

                        ((SplashActivity)activity).checkDeviceAndProceed();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                        builder.setTitle(getString(R.string.new_package_title));
                        builder.setMessage(getString(R.string.new_package));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        });
                        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                activity.finish();

                                return true;
                            }
                        });

                        if (ContextCheck.isActive(activity)) {
                            builder.show();
                        }
                    }
                }
            }
        });
    }

    private int googlePlayServicesAvailability() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(IkeaApplication.this);
    }

    private int huaweiServicesAvailability(){
        return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(IkeaApplication.this);
    }

    public static IkeaApplication getInstance() {
        return instance;
    }

    private void initAdjust() {

        // BuildConfig.AdjustIsProduction selects the production or the sandbox environment.
        String environment = BuildConfig.AdjustIsProduction.booleanValue() ?
                AdjustConfig.ENVIRONMENT_PRODUCTION :
                AdjustConfig.ENVIRONMENT_SANDBOX;

        String appToken = BuildConfig.AdjustAppToken;

        AdjustConfig config = new AdjustConfig(this, appToken, environment);

        Adjust.onCreate(config);

        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    private void registerLifecycleTracker() {
        lifecycleTracker = new LifecycleTracker();
        registerActivityLifecycleCallbacks(lifecycleTracker);
    }


    public void checkVersion(Activity activity)
    {
        ApiClient.getInstance().fetchPlatform(
                new VersionCheckCallback(this, activity)
        );
    }

    /**
     * Also called directly by the update dialog listeners, and by VersionCheckCallback when no
     * dialog is needed or the platform fetch fails.
     */
    public void downloadPackage(Activity activity)
    {
        ApiClient.getInstance().fetchPackages(
                new PackageDownloadCallback(this, activity)
        );
    }

    public LifecycleTracker getLifecycleTracker() {
        return lifecycleTracker;
    }

    @Override
    public void onCreate() {

        AppContext.setContext(getBaseContext());
        super.onCreate();

        initCrashlytics();

        registerLifecycleTracker();

        AppInitializer.init(getApplicationContext());
        ServiceRegistry.register(this);

        RolloBaseActivity.devMenuEnabled = false;

        // Since Android 9, processes cannot share a WebView data directory. Any process whose name
        // differs from the package name, meaning any secondary process, gets its own suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getCurrentProcessName(IkeaApplication.this);
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        AppRouteRegistry.getInstance();

        // The builder receives both asset certificates and the configurator's settings before
        // ApiClient.initialize takes it.
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        SslConfigurator configurator = new SslConfigurator();
        // The two certificate asset paths are passed as one comma-separated string.
        configurator.loadCertificatesFromPath(okBuilder, IkeaApplication.getInstance().getApplicationContext().getAssets(),"ssl/www.ikea.com.tr.cer,ssl/www.ikea.com.tr.new.cer");
        configurator.configureClient(okBuilder);
        ApiClient.initialize(getApplicationContext(), okBuilder);

        // The "store.server" setting (e.g. http://127.0.0.1:PORT) points the app at the local stub server.
        String platformUrl = System.getProperty("store.server", "https://www.shop.example") + "/rolloapi/v0.01/";

        // The last argument is 83, the same number VersionCheckCallback compares NativeVersion
        // against.
        ApiClient.getInstance().configure(platformUrl, "YOUR_ROLLO_API_KEY", "2.9.6", String.valueOf(83));

        // When a stored session exists, the access token held by AuthSession is set to null at
        // startup.
        if(SessionSettings.getInstance().hasSession()) {
            AuthSession.getInstance().setAccessToken(null);
        }

        RouteTable.getInstance().blockScheme(getString(R.string.tabbar_title_cart_url));
        initAdjust();
    }

    /**
     * Finds the name of the process running this code by matching its pid among the running app
     * processes. It returns null for a null context or when no entry matches.
     */
    public String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == android.os.Process.myPid()) {
                return process.processName;
            }
        }

        return null;
    }

    /**
     * Google Play services take priority when both are available. None is returned when neither
     * reports SUCCESS.
     */
    public MapProvider getMobileServices() {
        if(googlePlayServicesAvailability() == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            return MapProvider.Google;
        }

        if(huaweiServicesAvailability() == com.huawei.hms.api.ConnectionResult.SUCCESS) {
            return MapProvider.Huawei;
        }

        return MapProvider.None;
    }

}
