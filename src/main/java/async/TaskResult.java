package async;

/** What a task started by Tasks.call hands its listener; it carries nothing. */
public class TaskResult {
}
