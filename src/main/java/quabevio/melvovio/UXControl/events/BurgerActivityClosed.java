package quabevio.melvovio.UXControl.events;

/**
 * Typed event sent to UXEventBus when BurgerActivity closes
 *
 */

public class BurgerActivityClosed {
    /**
     * Carries no data; only its type matters to subscribers.
     */
    public BurgerActivityClosed() {
        // no-op
    }
}
