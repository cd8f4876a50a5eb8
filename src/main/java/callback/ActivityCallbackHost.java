package callback;

/** An activity that runs a callback when the result of request code 501 arrives. */
public interface ActivityCallbackHost {
    void setActivityResultCallback(ActivityResultCallback callback);
}
