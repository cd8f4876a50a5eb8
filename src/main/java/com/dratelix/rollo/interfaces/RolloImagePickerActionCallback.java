package com.dratelix.rollo.interfaces;

/**
 * Interface of the action callbacks
 */

public interface RolloImagePickerActionCallback {
    /**
     * Receives the error or the result of an action invoked from the image picker.
     */
    void onActionResult(final Exception error,
                        final Object result);
}
