/*
 * A named unit of work, run through doTask, which is given a CancelToken.
 */
package unnamed;

public interface PendingTask extends Listener {
    String TaskName();
    void doTask(CancelToken cancelToken);
}
