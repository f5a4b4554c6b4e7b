/*
 * Carries no data; it only signals that reading assignments changed.
 */
package quabevio.melvovio.events;

public class ReadingAssignmentChangedEvent {
    public ReadingAssignmentChangedEvent(){

    }
}
