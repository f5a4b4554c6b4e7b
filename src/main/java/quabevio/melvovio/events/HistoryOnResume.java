/*
 * Carries a type and window as public, mutable int fields.
 */
package quabevio.melvovio.events;

public class HistoryOnResume {

    public int type;
    public int window;

    public HistoryOnResume(int type, int window){
        this.type = type;
        this.window = window;
    }
}
