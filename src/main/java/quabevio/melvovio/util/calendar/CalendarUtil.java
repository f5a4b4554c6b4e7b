/*
 * Computes the next local Calendar time for a reminder at a given hour and minute, with seconds
 * and milliseconds zeroed. The time falls either today or tomorrow, or on a given weekday.
 * Weekdays arrive as single-bit flags, from 1 for Sunday to 64 for Saturday. They are converted to
 * Calendar's 1–7 numbering or to an English day name. The string constants are shared key names.
 */
package quabevio.melvovio.util.calendar;

import java.util.Calendar;

public class CalendarUtil {
    public static String TRIGGER_HOUR = "TRIGGER_HOUR";
    public static String TRIGGER_MIN = "TRIGGER_MIN";
    public static String TRIGGER_TIME = "TRIGGER_TIME";
    public static String TRIGGER_REMINDER_ID = "TRIGGER_POSITION";
    public static String INTERVAL_TIME = "INTERVAL_TIME";
    public static String DAY_OF_WEEK_ID = "DAY_OF_WEEK_ID";
    public static String DAY_OF_WEEK_STRING = "DAY_OF_WEEK_STRING";

    /**
     * Compares minutes since midnight. At 9:30 (570), a 10:00 target (600) stays today, while a
     * 9:30 target (570) meets the >= test and moves to tomorrow.
     */
    public static Calendar GetNextCalendarDay(int hour, int min ){
        Calendar nextAlarmDate = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        //Default is to set the alarm for today.
        int dayOfWeek = 0;

        //If we are past the time that the reminder is set for - set the alarm for tomorrow.
        if((now.get(Calendar.HOUR_OF_DAY) * 60) + now.get(Calendar.MINUTE) >= (hour * 60 + min)){
            dayOfWeek = 1;
        }

        nextAlarmDate.set(Calendar.HOUR_OF_DAY, hour);
        nextAlarmDate.set(Calendar.MINUTE, min);
        nextAlarmDate.set(Calendar.SECOND, 0);
        nextAlarmDate.set(Calendar.MILLISECOND, 0);

        // add rolls over month and year boundaries, so 31 January plus one day becomes 1 February.
        nextAlarmDate.add(Calendar.DAY_OF_MONTH, dayOfWeek);

        return nextAlarmDate;
    }

    public static Calendar GetNextCalendarForDay(int dayOfWeek, int hour, int min ){
        Calendar nextAlarmDate = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        //Default is to set the alarm have no change in days.
        int daysToSkip = 0;

        int dayOfWeekForSetTime = convertToCalanderDayOfWeek(dayOfWeek);
        int currentDayOfWeek = now.get(Calendar.DAY_OF_WEEK);

        // Target later in the week, for example Friday (flag 32, mapped to 6) on a Tuesday (3),
        // skips 3 days.
        if(dayOfWeekForSetTime > currentDayOfWeek){
            daysToSkip = (dayOfWeekForSetTime- currentDayOfWeek);
        }else if(dayOfWeekForSetTime < currentDayOfWeek){
            int daysLeftBetweenDOWC = currentDayOfWeek - dayOfWeekForSetTime;
            daysToSkip = 7 - daysLeftBetweenDOWC;
        }else{
            // On the target weekday the alarm stays today only when its minute is strictly later
            // than now; an equal or earlier minute moves it a full week ahead.
            int triggerTheSameDay = hour * 60 + min;
            int nowTime = (now.get(Calendar.HOUR_OF_DAY) * 60) + now.get(Calendar.MINUTE);
            if(triggerTheSameDay > nowTime){
                daysToSkip = 0;
            }else{
                daysToSkip = 7;
            }
        }

        nextAlarmDate.set(Calendar.HOUR_OF_DAY, hour);
        nextAlarmDate.set(Calendar.MINUTE, min);
        nextAlarmDate.set(Calendar.SECOND, 0);
        nextAlarmDate.set(Calendar.MILLISECOND, 0);

        nextAlarmDate.add(Calendar.DAY_OF_MONTH, daysToSkip);

        return nextAlarmDate;
    }

    /**
     * Maps each single-bit flag to Calendar.SUNDAY (1) through Calendar.SATURDAY (7); any other
     * value, including combined flags such as 3, returns 0.
     */
    private static int convertToCalanderDayOfWeek(int dayOfWeek){
        switch (dayOfWeek) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 4:
                return 3;
            case 8:
                return 4;
            case 16:
                return 5;
            case 32:
                return 6;
            case 64:
                return 7;
            default:
                return 0;
        }
    }

    /**
     * Uses the same flag scheme as convertToCalanderDayOfWeek and returns "UNKNOWN" for any other
     * value.
     */
    public static String lookupDay(int dayOfWeek){
        switch (dayOfWeek) {
            case 1:
                return "Sunday";
            case 2:
                return "Monday";
            case 4:
                return "Tuesday";
            case 8:
                return "Wednesday";
            case 16:
                return "Thursday";
            case 32:
                return "Friday";
            case 64:
                return "Saturday";
            default:
                return "UNKNOWN";
        }
    }
}
