/*
 * Carries the window id whose text selection should be cleared, fixed at construction.
 */
package quabevio.melvovio.events;

public class ClearTextSelectionEvent {
    private final long mwindowID;


    public ClearTextSelectionEvent(long id) {
        mwindowID = id;
    }

    public long getWindowId() {
        return mwindowID;
    }
}
