/*
 * A marker event with no fields; in this code it is posted beside FullscreenCloseSplitEvent.
 */
package quabevio.melvovio.UXControl.events;

public class CloseSplitEvent {

    public CloseSplitEvent() {

    }

}
