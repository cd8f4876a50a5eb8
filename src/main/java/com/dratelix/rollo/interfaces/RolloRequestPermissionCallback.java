/*
 * Reports the outcome of a permission request as granted or denied.
 */
package com.dratelix.rollo.interfaces;

public interface RolloRequestPermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied();
}
