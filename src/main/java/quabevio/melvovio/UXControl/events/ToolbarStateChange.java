package quabevio.melvovio.UXControl.events;

/**
 * Posted on the UX bus when the main toolbar is shown or hidden; carries the new visibility.
 */
public class ToolbarStateChange {

    private final boolean visible;

    public ToolbarStateChange(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
