/*
 * Opens the store page at StoreURL with the new-task flag, which Android requires when starting an
 * activity from the application context. It then finishes the activity that showed the dialog.
 */
package com.dratelix.ikea;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenStoreClickListener implements DialogInterface.OnClickListener{
    final UpdateDialogRunnable updateDialog;

    OpenStoreClickListener(UpdateDialogRunnable updateDialog) {
        this.updateDialog = updateDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(updateDialog.versionInfo.StoreURL));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        updateDialog.versionCheckCallback.application.startActivity(intent);

        updateDialog.versionCheckCallback.activity.finish();
    }
}
