package unnamed;

/**
 * A view that shows a document in one of the reader's windows.
 */
public interface DocumentView extends Listener {
    long GetWindowId();
}
