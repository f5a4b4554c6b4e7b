package unnamed;

import quabevio.melvovio.bridge.reader.AndroidWebTextView;
import quabevio.melvovio.epub.EPubWindowManager;

/**
 * Tells whether a reader window has history to go back to.
 */
public final class WindowStateChecker {
    private static final WindowStateChecker instance = new WindowStateChecker();

    public static WindowStateChecker getInstance() {
        return instance;
    }

    /** False when the window has no text view. */
    public final boolean canGoBack(long windowId) {
        AndroidWebTextView view = EPubWindowManager.Instance().getTargetView(windowId);
        return view != null && view.CanGoBack();
    }
}
