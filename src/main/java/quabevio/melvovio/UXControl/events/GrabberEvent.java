/*
 * An immutable event holding one enable flag, which getEnabled reads.
 */
package quabevio.melvovio.UXControl.events;

public class GrabberEvent {
    private final boolean enable;

    public GrabberEvent(boolean enable) {
        this.enable = enable;
    }

    public boolean getEnabled() { return enable; }
}
