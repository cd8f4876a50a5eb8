package com.dratelix.ikea;

import android.app.Activity;

import api.client.ApiClient;
import com.dratelix.rollo.api.models.Platform;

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
    public void onSuccess(Platform info) {
        // info.NativeVersion must parse as an integer, or parseInt throws before the package step is
        // reached.
        Boolean checkDue = application.isCheckDue(info.IsMandatory);
        // 83 is the version code of this build
        if (checkDue && Integer.parseInt(info.NativeVersion) > 83) {
            activity.runOnUiThread(new UpdateDialogRunnable(this, info));
        } else {
            application.downloadPackage(activity);
        }

        // Updated after every successful response, even when no dialog is shown, so the 30-minute
        // wait restarts.
        application.lastCheckTime = new Date();
    }
}
