/*
 * Carries one integer reading mode, fixed at construction and read back through getReadingMode.
 */
package quabevio.melvovio.events;

public class ReadingModeEvent {

    private final int mode;

    public ReadingModeEvent(int mode) {
        this.mode = mode;
    }

    public int getReadingMode() {
        return mode;
    }
}
