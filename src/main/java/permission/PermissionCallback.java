package permission;

/** Answer to a runtime permission request: every permission granted, or not. */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
