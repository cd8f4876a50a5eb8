package async;

/** Work handed to Tasks.call, run once on the task's own thread. */
public interface SuccessListener {
    void onSuccess(TaskResult result) throws Exception;
}
