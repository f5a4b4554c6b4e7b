/*
 * Tracks the last two distinct visible-frame heights given to layoutChange and infers keyboard
 * visibility from how the height changed. It is an eagerly built singleton, and layoutChange must
 * run at least once before getState because both rectangles start null.
 */
package quabevio.melvovio.util.keyboard;

import android.app.Activity;
import android.graphics.Rect;

import quabevio.melvovio.activities.QuabeVioActivity;
import quabevio.melvovio.util.keyboard.events.KeyBoardStateChangeEvent;

public class ScreenState {

    private static final int Threshold = 250;
    private static final ScreenState ourInstance = new ScreenState();

    private static final Activity activity = QuabeVioActivity.whoami;
    private Rect curr = null;
    private Rect prev = null;

    private ScreenState() {
    }

    public static ScreenState getInstance() {
        return ourInstance;
    }

    /**
     * Visible only when the height shrank by more than 250: prev 1800 and curr 1100 give a drop of
     * 700, so visible; going from 1100 back to 1800 gives hidden, and a drop of 200 gives hidden.
     */
    public int getState() {
        int heightDiff = Math.abs(curr.height() - prev.height());
        if (prev.height() > curr.height() && heightDiff > Threshold) {
            return KeyBoardStateChangeEvent.KEYBOARD_VISABLE;
        }

        return KeyBoardStateChangeEvent.KEYBOARD_HIDDEN;
    }

    public void layoutChange(Rect curr) {
        // The first call stores the same Rect as both values, so the state starts as hidden.
        if (this.curr == null && this.prev == null) {
                this.curr = this.prev = curr;
        } else if (curr.height() != this.curr.height()) {
            // A pass with an unchanged height keeps the last two heights, so the state holds.
            this.prev = this.curr;
            this.curr = curr;
        }
    }
}
