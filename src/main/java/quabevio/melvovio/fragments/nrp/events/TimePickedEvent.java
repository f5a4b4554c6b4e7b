/*
 * Holds an hour, a minute and a reminder id in public mutable fields, all set by the constructor.
 */
package quabevio.melvovio.fragments.nrp.events;

public class TimePickedEvent {
    public int hour;
    public int minute;
    public long reminderId;
    public TimePickedEvent(int hour, int minute, long reminderId)
    {
        this.hour = hour;
        this.minute = minute;
        this.reminderId = reminderId;
    }
}
