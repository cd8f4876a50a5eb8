/*
 * Callback that reports whether a rich notification action succeeded or failed with an Error.
 */
package com.dratelix.rollo.api.notification.rich;

public interface RichNotificationActionCallback {
    void onSuccess();

    void onFailed(final Error error);
}
