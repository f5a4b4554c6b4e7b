/*
 * Listener with one callback taking an anchor string and a position.
 */
package unnamed;

public interface PositionListener extends Listener {
    void onRecordChanged(OtString anchor, long position);
}
