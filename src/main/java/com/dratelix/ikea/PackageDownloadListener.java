/*
 * Maps the download outcome onto handleUpdateResult codes for the activity held by its
 * PackageDownloadCallback. Success reports 0, and an error reports -1, which shows the update
 * error dialog. Progress is only logged.
 */
package com.dratelix.ikea;

import android.util.Log;

import api.client.ApiClient;

class PackageDownloadListener implements ApiClient.DownloadCallback{
    final PackageDownloadCallback packageDownloadCallback;

    PackageDownloadListener(PackageDownloadCallback packageDownloadCallback) {
        this.packageDownloadCallback = packageDownloadCallback;
    }

    @Override
    public void onSuccess() {
        Log.v("PACKAGE DOWNLOAD", "OnComplete");
        packageDownloadCallback.application.handleUpdateResult(packageDownloadCallback.activity, 0);
    }

    @Override
    public void onError(Error error) {
        Log.v("PACKAGE DOWNLOAD", "OnError" + error.toString());
        packageDownloadCallback.application.handleUpdateResult(packageDownloadCallback.activity, -1);
    }

    @Override
    public void onProgress(float progress) {
        Log.v("PACKAGE DOWNLOAD", "Progress: " + progress);
    }
}
