package com.dratelix.ikea;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key handling for the version dialog, which is not cancelable.
 */
class DismissKeyListener implements DialogInterface.OnKeyListener{
    final UpdateDialogRunnable updateDialog;

    DismissKeyListener(UpdateDialogRunnable updateDialog) {
        this.updateDialog = updateDialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // On a forced update, any key closes the activity and is consumed. Otherwise the package
        // download starts once, when the key is released, and the key is not consumed.
        if(updateDialog.versionInfo.IsMandatory) {
            updateDialog.versionCheckCallback.activity.finish();
            return true;
        }

        if(event.getAction() == KeyEvent.ACTION_UP)
            updateDialog.versionCheckCallback.application.downloadPackage(updateDialog.versionCheckCallback.activity);
        return false;
    }
}
