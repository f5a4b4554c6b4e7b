/*
 * Carries whether chrome should hide. The no-argument form defaults to false, meaning do not hide,
 * and the flag is never changed after construction.
 */
package quabevio.melvovio.events;

public class ToggleChromeEvent {
    private boolean mHide;

    public ToggleChromeEvent(){
        this.mHide = false;
    }
    public ToggleChromeEvent(final boolean hide) {
        mHide = hide;
    }

    public boolean ShouldHide() {
        return mHide;
    }
}
