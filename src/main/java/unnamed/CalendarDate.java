package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A point in time held in a Calendar. The int passed with a number or a Date says in which zone
 * the calendar reads it: 1 is UTC (server and database timestamps), 2 the device's local zone
 * (history and plan dates shown by day). Numbers are seconds since 1970-01-01 UTC.
 */
public class CalendarDate extends ComparableObject {
    public static final int UTC = 1;
    public static final int LOCAL = 2;

    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    public final Calendar calendar;

    /** The current time in the local zone. */
    public CalendarDate() {
        this.calendar = Calendar.getInstance();
    }

    public CalendarDate(double unixSeconds, int zone) {
        this.calendar = Calendar.getInstance(zoneOf(zone));
        this.calendar.setTimeInMillis(Math.round(unixSeconds * 1000.0));
    }

    public CalendarDate(long unixSeconds, int zone) {
        this((double) unixSeconds, zone);
    }

    public CalendarDate(Date date, int zone) {
        this.calendar = Calendar.getInstance(zoneOf(zone));
        this.calendar.setTime(date);
    }

    /** Parses an ISO 8601 or "yyyy-MM-dd HH:mm:ss" text (UTC unless it names a zone). */
    public CalendarDate(String text) {
        this.calendar = Calendar.getInstance(zoneOf(UTC));
        Date date = parseDate(text);
        if (date == null) {
            throw new IllegalArgumentException("Unparseable date: " + text);
        }
        this.calendar.setTime(date);
    }

    private static TimeZone zoneOf(int zone) {
        return zone == UTC ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
    }

    private static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                java.text.ParsePosition position = new java.text.ParsePosition(0);
                Date date = format.parse(trimmed, position);
                if (date != null && position.getIndex() == trimmed.length()) {
                    return date;
                }
            } catch (RuntimeException ignored) {
                // try the next form
            }
        }
        return null;
    }

    public static CalendarDate now() {
        return new CalendarDate();
    }

    /** Parses text as the String constructor does; null when it is no date. */
    public static CalendarDate parse(String text) {
        Date date = parseDate(text);
        return date == null ? null : new CalendarDate(date, UTC);
    }

    public static CalendarDate parseIso8601(String text) {
        return parse(text);
    }

    /** True when both calendars fall on the same day of the same year (each in its own zone). */
    public static boolean isSameDay(Calendar first, Calendar second) {
        if (first == null || second == null) {
            return false;
        }
        return first.get(Calendar.ERA) == second.get(Calendar.ERA)
                && first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public final double toUnixSeconds() {
        return this.calendar.getTimeInMillis() / 1000.0;
    }

    /**
     * The same instant as a Joda-Time date in the default time zone.
     */
    public final org.joda.time.DateTime toJodaDateTime() {
        return new org.joda.time.DateTime(calendar.getTimeInMillis());
    }

    public final CalendarDate addDays(int days) {
        Calendar copy = (Calendar) this.calendar.clone();
        copy.add(Calendar.DAY_OF_YEAR, days);
        return new CalendarDate(copy.getTime(), this.calendar.getTimeZone().equals(zoneOf(UTC)) ? UTC : LOCAL);
    }

    /** Calendar days from other's day to this date's day, both read in this date's zone. */
    public final int daysSince(CalendarDate other) {
        TimeZone zone = this.calendar.getTimeZone();
        long thisDay = dayNumber(this.calendar.getTimeInMillis(), zone);
        long otherDay = dayNumber(other.calendar.getTimeInMillis(), zone);
        return (int) (thisDay - otherDay);
    }

    private static long dayNumber(long millis, TimeZone zone) {
        return Math.floorDiv(millis + zone.getOffset(millis), 86400000L);
    }

    /** Formats with a SimpleDateFormat pattern in this date's zone. */
    public final String formatWith(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(this.calendar.getTimeZone());
        return format.format(this.calendar.getTime());
    }

    @Override
    public boolean IsEqual(ComparableObject other) {
        CalendarDate date = ComparableObject.asType(other, CalendarDate.class);
        return date != null && date.calendar.getTimeInMillis() == this.calendar.getTimeInMillis();
    }

    @Override
    public long GetHash(long updateValue) {
        return Long.hashCode(this.calendar.getTimeInMillis());
    }

    @Override
    public OtString ToOTString() {
        return new OtString(formatWith("yyyy-MM-dd HH:mm:ss"));
    }
}
