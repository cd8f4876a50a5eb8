package async;

/** Runs work off the calling thread: call() prepares the thread, start() on it begins the work. */
public final class Tasks {

    private Tasks() {
    }

    public static Thread call(final SuccessListener listener) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onSuccess(new TaskResult());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
