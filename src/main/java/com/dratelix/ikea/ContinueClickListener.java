/*
 * Handles the soft-update dialog's continue button by skipping the store and downloading the
 * package for the activity the version check ran on.
 */
package com.dratelix.ikea;

import android.content.DialogInterface;

class ContinueClickListener implements DialogInterface.OnClickListener{
    final UpdateDialogRunnable updateDialog;

    ContinueClickListener(UpdateDialogRunnable updateDialog) {
        this.updateDialog = updateDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        updateDialog.versionCheckCallback.application.downloadPackage(updateDialog.versionCheckCallback.activity);
    }
}
