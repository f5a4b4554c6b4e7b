package quabevio.melvovio.UXControl.events;

/**
 * Typed event sent to UXEventBus to open the split window.
 *
 */

public class OpenSplitEvent {
}
