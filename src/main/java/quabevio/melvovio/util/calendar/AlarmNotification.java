/*
 * Holds the settings of one reminder. The reminder is either a daily-reading reminder with a day,
 * plan id and reminder id, or a verse-of-the-day reminder with only a time. The constructor used
 * fixes the type, and the type cannot change afterwards. All fields except day, planId and
 * reminderId are final. shouldReSchedule compares a caller-supplied time with timeScheduled to
 * decide whether the alarm needs scheduling again.
 */
package quabevio.melvovio.util.calendar;

public class AlarmNotification {
    private int day;
    private final int hour;
    private final int min;
    private long planId;
    /**
     * Starts at 0, and only the daily-reading constructor changes it; the verse-of-the-day
     * constructor also leaves day and planId at 0.
     */
    private int reminderId = 0;

    private final long alarmId;
    private final long initalTime;
    private final long intervalTime;

    private final Type type;
    private final long timeScheduled;

    public enum Type{
        DailyReading,
        VisualVerseOfTheDay,
    }


    public AlarmNotification(int hour, int min, long alarmId, long initalTime, long intervalTime, long timeScheduled) {
        this.hour = hour;
        this.min = min;
        this.alarmId = alarmId;
        this.initalTime = initalTime;
        this.intervalTime = intervalTime;
        this.timeScheduled = timeScheduled;
        type = Type.VisualVerseOfTheDay;
    }

    public AlarmNotification(int day, int hour, int min, long planId, int reminderId, long alarmId, long initalTime, long intervalTime, long timeScheduled) {
        this.day = day;
        this.hour = hour;
        this.min = min;
        this.planId = planId;
        this.reminderId = reminderId;
        this.alarmId = alarmId;
        this.initalTime = initalTime;
        this.intervalTime = intervalTime;
        this.timeScheduled = timeScheduled;
        type = Type.DailyReading;
    }

    public Type getType() {
        return type;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public long getAlarmId() {
        return alarmId;
    }

    public long getInitalTime() {
        return initalTime;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    public long getTimeScheduled() {
        return timeScheduled;
    }

    /**
     * True only when strictly more than one hour (3,600,000 ms) has passed since timeScheduled.
     * For example, scheduled at 1,000,000 and called with 4,600,001 gives a difference of
     * 3,600,001, so the result is true; exactly one hour gives false.
     */
    public boolean shouldReSchedule(long currentTime){

        boolean schedule = false;
        if(currentTime - timeScheduled > (60 * 1000 * 60)){
            schedule = true;
        }

        return schedule;
    }

    public long getPlanId() {
        return planId;
    }
    public int getReminderId() {
        return reminderId;
    }
}
