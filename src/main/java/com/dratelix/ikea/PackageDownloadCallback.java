/*
 * Receives the package lookup started by downloadPackage. A non-null package goes to
 * downloadLatestPackage with a listener that reports the outcome. A null package or a lookup error
 * both report 1, the nothing-downloaded result.
 */
package com.dratelix.ikea;

import android.app.Activity;
import android.util.Log;

import api.client.ApiClient;
import com.dratelix.rollo.api.models.Package;

class PackageDownloadCallback implements ApiClient.PackagesCallback{
    final IkeaApplication application;
    final Activity activity;

    PackageDownloadCallback(IkeaApplication application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Package data) {
        if(data != null) {
            ApiClient.getInstance().downloadLatestPackage(
                    data,
                    new PackageDownloadListener(this)
            );

        } else {
            application.handleUpdateResult(activity, 1);
        }
    }

    @Override
    public void onError(Error error) {
        Log.v("PACKAGE DOWNLOAD", "Error " + error.toString());
        application.handleUpdateResult(activity, 1);
    }
}
