/*
 * An immutable snapshot of a dragger position: position, orientation, flag, percent and a released
 * marker. DraggerVerticalLayout uses flag 1 above the top snap line, 2 between the lines, 3 below
 * the bottom line and 4 for its initial event.
 */
package quabevio.melvovio.UXControl.events;

/**
 *  The DraggerPositionEvent is passed to the UXEventBus when an item on the position of the
 *  {@link DraggerLayout}
 *
 */

public class UXDraggerPositionEvent {

    public UXDraggerPositionEvent(int position, int orientation, int flag, float percent,
                                  boolean flush) {
        this.position = position;
        this.orientation= orientation;
        this.flag = flag;
        this.percent = percent;
        // isReleased returns the flush argument. DraggerVerticalLayout passes false while a drag
        // moves and true when a position is final.
        this.released = flush;
    }

    public int getFlag() {
        return flag;
    }

    public int getOrientation() {
        return orientation;
    }

    public float getPercent() {
        return percent;
    }

    public int getPosition() {
        return position;
    }

    public boolean isReleased() {
        return released;
    }

    private final int position;
    private final int orientation;
    private final int flag;
    private final float percent;
    private final boolean released;

}
