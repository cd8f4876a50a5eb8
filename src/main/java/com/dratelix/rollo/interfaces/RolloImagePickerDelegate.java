/*
 * A delegate for the image picker that runs named actions with parameter maps, answering through
 * an action callback. It also handles selection requests bounded by a number and a maximum,
 * answering with the picked images.
 */
package com.dratelix.rollo.interfaces;

import java.util.HashMap;

public interface RolloImagePickerDelegate {
    void imagePickerShouldHandleInvokedAction(final String action,
                                              final HashMap<String, Object> parameters,
                                              final RolloImagePickerActionCallback callback);

    void imagePickerShouldSelectMinimum(final int number,
                                        final int max,
                                        final RolloImagePickerCallback callback);
}
