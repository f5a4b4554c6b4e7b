/*
 * Carries the visible and full screen rectangles of a keyboard change, but visibility comes from
 * the current KeyboardDetector state, not from these rectangles.
 */
package quabevio.melvovio.util.keyboard.events;

import android.graphics.Rect;

import quabevio.melvovio.util.keyboard.KeyboardDetector;

public class KeyBoardStateChangeEvent {

    public static int KEYBOARD_HIDDEN = 0;
    public static int KEYBOARD_VISABLE = 1;

    private final Rect max;
    private final Rect visable;

    public KeyBoardStateChangeEvent(Rect visable, Rect max) {
        this.visable    = visable;
        this.max        = max;
    }

    public Rect getVisableScreenSize() {
        return this.visable;
    }

    public boolean isHidden() {
        return !this.isVisable();
    }

    /**
     * Asks the KeyboardDetector singleton on each call, so the answer is the state at call time.
     */
    public boolean isVisable() {
        return KeyboardDetector.Instance().state() == KEYBOARD_VISABLE;
    }

    /**
     * Example: a max height of 1920 and a visible height of 1100 give 820.
     */
    public int keyboardHeight() {
        // this is the approx height of the keyboard
        return this.max.height() - visable.height();
    }
}
