/*
 * Declares one hook that takes a Runnable meant for the main thread.
 */
package core.otFoundation.thread;

public interface ThreadDelegate {
    void runInMainThread(Runnable task);
}
