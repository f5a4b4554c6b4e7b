package quabevio.melvovio.UXControl.events;

/**
 * This event is sent when toolbar locking needs to be set or cleared -- usually as a
 * gesture or action hides the favorite star on the toolbar -- at the same time the deseleection
 * occurs and the path that resets an item occurs at different times. This coordinates.
 */
public class ToolBarLockEvent {

    /**
     * True means locked; notLocked always returns the opposite of isLocked.
     */
    boolean state;

    public ToolBarLockEvent(boolean state) {
        this.state = state;
    }

    public boolean isLocked() {
        return this.state;
    }

    public boolean notLocked() {
        return !this.state;
    }
}
