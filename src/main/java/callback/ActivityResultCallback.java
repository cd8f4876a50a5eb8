package callback;

/** Called once when the activity gets the result of request code 501. */
public interface ActivityResultCallback {
    void onComplete();
}
