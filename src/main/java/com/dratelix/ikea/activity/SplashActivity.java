/*
 * Runs the startup sequence before the main screen: it shows a spinner, asks for location (and, on
 * API 33+, notification) permissions, then installs the security provider and authorizes. An
 * authorization error leads to checkDeviceAndProceed, which loads web resources, shows the logo,
 * runs root detection and authenticates when there is no access token. It then calls
 * proceedWithParams, which initialises the API and launches RootActivity with this intent's
 * extras, data and pending params. Network failures end in a blocking alert whose only button
 * exits the process. ServiceUnavailableException instead sets isUpdateChecked and launches the
 * root screen, which then opens its error page.
 */
package com.dratelix.ikea.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dratelix.ikea.IkeaApplication;
import com.dratelix.ikea.R;
import com.dratelix.uikit.NavigationActivity;

import api.ApiClient;
import app.api2.AuthSession;
import app.api2.ServiceUnavailableException;
import app.api2.WebResourceHost;
import app.common.AppUtils;
import app.common.LocalizedStrings;
import app.common.ProgressHudManager;
import app.datepicker.EventBus;

import permission.PermissionCallback;
import permission.PermissionHelper;

import security.RootDetector;

import api.client.ApiResponse;
import network.ResponseCallback;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class SplashActivity extends NavigationActivity {

    private RelativeLayout rootLayout;

    private static SplashActivity instance;

    /**
     * Params from a "reboot" event, passed to RootActivity as the "params" extra; null on a normal
     * start.
     */
    protected HashMap<String, Object> pendingParams = null;



    /**
     * Both outcomes continue to initServices, so startup never waits on the user granting location
     * or notification access.
     */
    private void requestStartPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        PermissionHelper.request(this, permissions, true, new PermissionCallback() {
            @Override
            public void onDenied() {
                initServices();
            }

            @Override
            public void onGranted() {
                initServices();
            }
        });
    }

    /**
     * A failed provider install is only logged, so startup goes on. The "reboot" listener lets any
     * part of the app restart the flow through proceedWithParams with new params.
     */
    private void initServices(){
        try{
            ProviderInstaller.installIfNeeded(getApplicationContext());
        }catch(Exception e){
            e.printStackTrace();
        }

        ProgressHudManager.getInstance().attach(this);

        EventBus.getInstance().addBlockListener("reboot", new EventBus.BlockListener() {
            @Override
            public void onBlock(HashMap<String, Object> params) {
                proceedWithParams(params);
            }
        });

        api.client.ApiClient.getInstance().authorize(new api.client.ApiClient.AuthCallback() {

            // The error callback may not run on the UI thread, and checkDeviceAndProceed builds
            // views and dialogs, so it is posted to the UI thread.
            @Override
            public void onError(Error error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkDeviceAndProceed();
                    }
                });
            }

            @Override
            public void onSuccess() {
                // On success the current push token is saved to the server when one exists, and
                // then the version check runs.
                String newToken = FirebaseInstanceId.getInstance().getToken();
                if(newToken != null)
                    api.client.ApiClient.getInstance().resaveUserPreferences(newToken);
                IkeaApplication.getInstance().checkVersion(SplashActivity.this);
            }
        });
    }
    /**
     * Forwards this intent's extras, moves its data URI (clearing it here so it is not forwarded
     * again) and adds pendingParams, then finishes the splash so back does not return to it.
     */
    private void launchRoot() {
        Intent i = new Intent(this, RootActivity.class);

        if (getIntent().getExtras() != null)
            i.putExtras(getIntent().getExtras());

        if (getIntent().getData() != null) {
            i.setData(getIntent().getData());
            getIntent().setData(null);
        }

        if (pendingParams != null)
            i.putExtra("params", pendingParams);

        startActivity(i);
        finish();
        AuthSession.getInstance().resetRootView();
    }

    public void proceedToMain() {
    	proceedWithParams(null);
    }

    /**
     * The HUD is shown only for non-empty params, so a normal start relies on the splash spinner.
     */
    public void proceedWithParams(HashMap<String, Object> params) {
    	this.pendingParams = params;
    	if(params != null && params.size() > 0)
    		ProgressHudManager.getInstance().show();
    	
        ApiClient.getInstance().initialize(new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
            	e.printStackTrace();
            	
            	// Hidden only under the same condition that showed it.
            	if(pendingParams != null && pendingParams.size() > 0)
            		ProgressHudManager.getInstance().hideHud();
            		
                ErrorAlertRunnable alertRunnable;
                if(e instanceof UnknownHostException) {
                    alertRunnable = new ErrorAlertRunnable(SplashActivity.this, getString(R.string.error_message_connection));
                }else if(e instanceof SocketTimeoutException)
                	alertRunnable = new ErrorAlertRunnable(SplashActivity.this, getString(R.string.error_message_timeout));
                else if(e instanceof ServiceUnavailableException){
                    // RootActivity sees this flag and opens "/error-page" instead of the normal
                    // home page.
                    IkeaApplication.getInstance().isUpdateChecked = true;
                    launchRoot();
                    return;
                }else {
                    alertRunnable = new ErrorAlertRunnable(SplashActivity.this, getString(R.string.error_message_general));
                }
                    
                // Network callbacks may run on a background thread, and dialogs must be shown on
                // the main looper.
                Handler alertHandler = new Handler(Looper.getMainLooper());
                alertHandler.post(alertRunnable);
                return;
            }

            @Override
            public void onResponse(Call call, ApiResponse response) {
            	ProgressHudManager.getInstance().dismissTop();
                // When launched with "isFromActivities" true, the splash returns RESULT_OK to its
                // caller instead of opening a new root screen.
                if(getIntent().hasExtra("isFromActivities") &&  getIntent().getBooleanExtra("isFromActivities",false)  ) {
                    setResult(RESULT_OK);
                    finish();
                } else{

                    // An existing root screen is finished so the newly launched one replaces it
                    // rather than stacking on top.
                    if (RootActivity.getTopInstance() != null) {
                        RootActivity.getTopInstance().finish();
                    }

                    launchRoot();
                }
            }
        });
    }

    /**
     * isPaused becomes true once a RootActivity has built its views in this process, so later
     * starts skip loading and checks. Otherwise isReady lets the load and checks run once per
     * splash, since onDestroy resets it.
     */
    public void checkDeviceAndProceed() {
        if(IkeaApplication.getInstance().isPaused)
            proceedToMain();
        else if(!IkeaApplication.getInstance().isReady) {
            IkeaApplication.getInstance().isReady = true;

            if (!WebResourceHost.getSharedInstance().load()) {

                // The failure dialog cannot be cancelled, and its button exits the process.
                if (!isFinishing()) {
                    AlertDialog dlg = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.network_issue_title))
                            .setMessage(getString(R.string.network_issue_detail))
                            .setCancelable(false)
                            .setNeutralButton(getString(R.string.close_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(-1);
                                }
                            })
                            .show();
                }

            } else {
                ImageView logo = new ImageView(this);
                RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                logoLayoutParams.topMargin = AppUtils.dipToPxRounded(100);
                logoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                logo.setLayoutParams(logoLayoutParams);
                logo.setBackgroundColor(Color.TRANSPARENT);

                logo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_logo));
                // Index 0 places the logo under the spinner layout in drawing order.
                rootLayout.addView(logo, 0);

                RootDetector rootDetector = new RootDetector(this);
                // Any single positive root check stops startup with an error and exits.
                if (rootDetector.checkBuildTags() || rootDetector.checkSuBinaries() || rootDetector.checkTestKeys() ||
                        rootDetector.checkRootApps() || rootDetector.checkRootPaths() || rootDetector.checkDangerousProps()) {
                    AppUtils.showErrorAndExit(this, LocalizedStrings.localize("{@ message.root_detected.title @}"), LocalizedStrings.localize("{@ message.root_detected_android @}"));
                } else {
                    // Without an access token the app authenticates first; only a successful
                    // response continues, and an unsuccessful one shows the general error alert.
                    if(AuthSession.getInstance().getAccessToken() == null){
                        ApiClient.getInstance().authenticate(new ResponseCallback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                e.printStackTrace();
                                ErrorAlertRunnable alertRunnable;

                                if(e instanceof UnknownHostException) {
                                    alertRunnable = new ErrorAlertRunnable(SplashActivity.this, getString(R.string.error_message_connection));
                                }else if(e instanceof SocketTimeoutException)
                                    alertRunnable = new ErrorAlertRunnable(SplashActivity.this, getString(R.string.error_message_timeout));
                                else if(e instanceof ServiceUnavailableException){
                                    IkeaApplication.getInstance().isUpdateChecked = true;
                                    launchRoot();
                                    return;
                                }else {
                                    alertRunnable = new ErrorAlertRunnable(SplashActivity.this, getString(R.string.error_message_general));
                                }

                                Handler alertHandler = new Handler(Looper.getMainLooper());
                                alertHandler.post(alertRunnable);
                                return;
                            }

                            @Override
                            public void onResponse(Call call, ApiResponse response) {
                                if(response.isSuccessful())
                                    proceedToMain();
                                else{
                                    String errorMessage = getString(R.string.error_message_general);
                                    ErrorAlertRunnable alertRunnable = new ErrorAlertRunnable(SplashActivity.this, errorMessage);
                                    Handler alertHandler = new Handler(Looper.getMainLooper());
                                    alertHandler.post(alertRunnable);
                                }

                            }
                        });

                    }else {
                        proceedToMain();
                    }

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        // The white root layout holds a black spinner centred on screen; the logo is added later
        // in checkDeviceAndProceed.
        rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(Color.WHITE);

        RelativeLayout progressLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        progressLayout.addView(progressBar);

        rootLayout.addView(progressLayout, progressLayoutParams);

        setContentView(rootLayout);
        // Starts the whole startup chain; nothing else runs until the permission outcome arrives.
        requestStartPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing isReady lets the next splash run the load and checks again.
        IkeaApplication.getInstance().isReady = false;

        ProgressHudManager.getInstance().detach(this);
        instance = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result, whatever its request code, also starts initServices.
        initServices();
    }

    /**
     * Shows a modal error alert that cannot be cancelled and whose only button ends the process;
     * nothing is shown if the activity is already finishing.
     */
    public static class ErrorAlertRunnable implements Runnable {

        private final Activity activity;
        private final String message;

        public ErrorAlertRunnable(Activity activity, String message) {
            this.activity = activity;
            this.message = message;
        }

        @Override
        public void run() {
            if (!activity.isFinishing()) {
                AlertDialog dlg = new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.error_title_general))
                        .setMessage(message)
                        .setCancelable(false)
                        .setNeutralButton(activity.getString(R.string.close_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(-1);
                            }
                        })
                        .show();
            }
        }
    }
}
