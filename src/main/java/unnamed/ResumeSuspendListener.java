/*
 * Listener notified on resume, and on suspend with a cancellation token.
 */
package unnamed;

public interface ResumeSuspendListener extends Listener {

    void OnResume();

    void OnSuspend(CancelToken cancellationToken);
}
