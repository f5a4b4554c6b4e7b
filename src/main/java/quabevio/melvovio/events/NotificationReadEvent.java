/*
 * Carries no data; it only signals that a notification was read.
 */
package quabevio.melvovio.events;

public class NotificationReadEvent {
    public NotificationReadEvent(){

    }
}
