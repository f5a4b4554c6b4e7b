package quabevio.melvovio.UXControl.events;

/**
 *   Typed event sent to UXEventBus to toggle the main dimmer.
 *
 */

public class MainDimmerEvent {

    private final boolean enable;

    public MainDimmerEvent(boolean enable) {
        this.enable = enable;
    }

    /**
     * True shows the main dimmer and false hides it.
     */
    public boolean isEnable() {
        return enable;
    }
}
