/*
 * Calls CalendarUtil's next-time methods against the current clock and checks the returned
 * Calendar's fields and its distance from now, so the checks hold on whatever day and hour the
 * test runs.
 */
package quabevio.melvovio.util.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/**
 * Reading-plan reminders: NrpUtil.scheduleAlarm sets the alarm at the time these give for the
 * reminder's weekday (a bit mask, 1 = Sunday ... 64 = Saturday) and hour and minute.
 */
public class ReminderScheduleTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void weeklyReminderFallsOnItsWeekdayWithinTheNextWeek() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 7; i++) {
            // Masks 1, 2, 4 up to 64 map to Calendar.SUNDAY through SATURDAY, so i = 1 gives mask
            // 2 and expects MONDAY.
            int mask = 1 << i;
            Calendar next = CalendarUtil.GetNextCalendarForDay(mask, 7, 30);
            assertEquals(CalendarUtil.lookupDay(mask), Calendar.SUNDAY + i, next.get(Calendar.DAY_OF_WEEK));
            assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, next.get(Calendar.MINUTE));
            assertEquals(0, next.get(Calendar.SECOND));
            assertTrue(CalendarUtil.lookupDay(mask), next.getTimeInMillis() > now);
            // The extra hour of slack lets the check pass when the coming week crosses a daylight
            // saving change.
            assertTrue(CalendarUtil.lookupDay(mask), next.getTimeInMillis() - now <= 7 * DAY + 3600_000L);
        }
    }

    @Test
    public void reminderForTodayWhoseTimeHasComeGoesToNextWeek() {
        Calendar now = Calendar.getInstance();
        int todayMask = 1 << (now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
        Calendar next = CalendarUtil.GetNextCalendarForDay(todayMask, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        // Rounding to whole days absorbs leftover seconds and a one-hour clock shift; a reminder
        // set for the current hour and minute counts as already due, so 7 is expected.
        long days = Math.round((next.getTimeInMillis() - now.getTimeInMillis()) / (double) DAY);
        assertEquals(7, days);
    }

    @Test
    public void dailyReminderWhoseTimeHasComeGoesToTomorrow() {
        Calendar now = Calendar.getInstance();
        Calendar next = CalendarUtil.GetNextCalendarDay(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        long days = Math.round((next.getTimeInMillis() - now.getTimeInMillis()) / (double) DAY);
        assertEquals(1, days);
        assertTrue(next.after(now));
    }
}
