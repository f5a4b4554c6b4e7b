/*
 * Holds a badge's visibility flag and unread string in public mutable fields.
 */
package quabevio.melvovio.UXControl.events;

public class BadgeEvent {

    public BadgeEvent(boolean visible, String unread) {
        this.visible = visible;
        this.unread = unread;
    }

    public boolean visible;
    public String unread;
}
