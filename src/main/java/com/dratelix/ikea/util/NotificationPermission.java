/*
 * Asks once for notification consent with a two-button dialog, stores the answer as two Rollo
 * settings, and then invokes the optional callback. Later calls find the general setting already
 * stored and call back at once without a dialog.
 */
package com.dratelix.ikea.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.dratelix.ikea.R;
import com.dratelix.rollo.api.RolloDataProvider;

public class NotificationPermission {

    public interface NotificationPermissionCallback {
        void onResult();
    }

    public static void request(final Context context, final NotificationPermissionCallback callback) {
        // A null general setting means no answer has been stored yet; any stored value, true or
        // false, skips the dialog.
        if (RolloDataProvider.getInstance().getValue("RolloNotificationGeneral", null) == null) {
            final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Both flags get the same answer: true only for the positive button, and false
                    // for the negative button or Back.
                    RolloDataProvider.getInstance().setValue("RolloNotificationGeneral", which == DialogInterface.BUTTON_POSITIVE);
                    RolloDataProvider.getInstance().setValue("RolloNotificationPersonal", which == DialogInterface.BUTTON_POSITIVE);

                    if (callback != null)
                        callback.onResult();
                }
            };

            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

            alertDialog.setTitle(context.getString(R.string.message_notification_permission_title));
            alertDialog.setMessage(context.getString(R.string.message_notification_permission_message));

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_notification_permission_allow), clickListener);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.button_notification_permission_dont_allow), clickListener);
            // A tap outside would close it with no answer stored and no callback; only a button or
            // Back closes it.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back counts as a refusal, because KEYCODE_BACK is passed as which and it
                        // never equals BUTTON_POSITIVE.
                        clickListener.onClick(dialog, keyCode);

                        // Returning true consumes the key, so the dialog has to be dismissed here
                        // explicitly.
                        alertDialog.dismiss();
                        return true;
                    }

                    return false;
                }
            });

            alertDialog.show();

        } else {
            // Already answered, so there is no dialog and the callback fires synchronously on the
            // caller's thread.
            if (callback != null)
                callback.onResult();
        }
    }
}
