/*
 * Builds and shows the new-version dialog on the UI thread, where VersionCheckCallback posts it.
 * The store button is always present. The continue button, which starts the package download, is
 * added only for a non-mandatory version. On a mandatory update, the only ways out are the store
 * or a key press that finishes the activity. The dialog cannot be cancelled and is shown only
 * while ContextCheck.isActive accepts the activity.
 */
package com.dratelix.ikea;

import android.app.AlertDialog;

import app.datepicker.ContextCheck;
import com.dratelix.rollo.api.models.Platform;

class UpdateDialogRunnable implements Runnable {
    final VersionCheckCallback versionCheckCallback;
    final Platform versionInfo;

    UpdateDialogRunnable(VersionCheckCallback versionCheckCallback, Platform versionInfo) {
        this.versionCheckCallback = versionCheckCallback;
        this.versionInfo = versionInfo;
    }

    @Override
    public void run() {
        String title = versionCheckCallback.application.getString(R.string.new_version);
        String message = versionCheckCallback.application.getString(versionInfo.IsMandatory ? R.string.new_version_force : R.string.new_version_soft);

        AlertDialog.Builder builder = new AlertDialog.Builder(versionCheckCallback.activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(versionCheckCallback.application.getString(R.string.button_open_play_store), new OpenStoreClickListener(this));

        if (!versionInfo.IsMandatory) {
            builder.setNegativeButton(versionCheckCallback.application.getString(R.string.button_ok), new ContinueClickListener(this));
        }

        builder.setOnKeyListener(new DismissKeyListener(this));

        if (ContextCheck.isActive(versionCheckCallback.activity)) {
            builder.show();
        }
    }
}
