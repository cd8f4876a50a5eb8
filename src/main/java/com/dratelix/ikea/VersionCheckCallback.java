package com.dratelix.ikea;

import android.app.Activity;

import api.client.ApiClient;
import model.VersionInfo;

import java.util.Date;

class VersionCheckCallback implements ApiClient.PlatformCallback {
    final IkeaApplication application;
    final Activity activity;

    VersionCheckCallback(IkeaApplication application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @Override
    public void onError(Error error) {
        // A failed check does not block start-up. It goes straight to the package step.
        application.downloadPackage(activity);
    }

    @Override
    public void onSuccess(VersionInfo info) {
        // info.version must parse as an integer, or parseInt throws before the package step is
        // reached.
        Boolean checkDue = application.isCheckDue(info.forceUpdate);
        // 83 is the version code of this build
        if (checkDue && Integer.parseInt(info.version) > 83) {
            activity.runOnUiThread(new UpdateDialogRunnable(this, info));
        } else {
            application.downloadPackage(activity);
        }

        // Updated after every successful response, even when no dialog is shown, so the 30-minute
        // wait restarts.
        application.lastCheckTime = new Date();
    }
}
