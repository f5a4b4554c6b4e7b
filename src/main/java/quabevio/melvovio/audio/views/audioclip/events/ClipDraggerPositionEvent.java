/*
 * Holds one dragger position update: a view, a delta, a position and a released flag, all final
 * and set once in the constructor, then read back through getters.
 */
package quabevio.melvovio.audio.views.audioclip.events;

import android.view.View;

import unnamed.StackLogger;

public class ClipDraggerPositionEvent {

    private final View view;
    private final int delta;
    private final int position;
    private final boolean released;

    public ClipDraggerPositionEvent(View view, int delta, int position, boolean released) {
        this.view = view;
        this.delta = delta;
        this.position = position;
        this.released = released;
    }

    /**
     * Each read of the delta also passes it to the StackLogger singleton with the caller, so this
     * getter has a logging side effect on every call.
     */
    public int getDelta() {
        StackLogger.getInstance().printCallerWithMessage(" ------------------- >> " + delta);
            return delta;
    }

    public int getPosition() {
        return position;
    }

    public View getView() {
        return view;
    }

    public boolean isReleased() {
        return released;
    }

    @Override
    public String toString() {
        // The text shows position, released and view but leaves out delta.
        return "ClipDraggerPositionEvent{" +
                "position=" + position +
                ", released=" + released +
                ", view=" + view +
                '}';
    }
}
