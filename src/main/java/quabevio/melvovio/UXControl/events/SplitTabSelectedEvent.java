/*
 * An immutable event for a tab index plus an init flag; getType returns 2 whatever the constructor
 * receives.
 */
package quabevio.melvovio.UXControl.events;

public class SplitTabSelectedEvent {
    private final int position;
    private final boolean init;

    public SplitTabSelectedEvent(int tabIndex, boolean init) {
        this.position = tabIndex;
        this.init = init;
    }

    public int getPosition() {
        return position;
    }

    public boolean isInit() { return init; }

    public int getType() {
        return 2;
    }
}
