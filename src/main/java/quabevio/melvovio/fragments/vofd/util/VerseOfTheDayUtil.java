package quabevio.melvovio.fragments.vofd.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;

import quabevio.melvovio.fragments.vofd.receiver.VerseOfTheDayAlarmReceiver;
import quabevio.melvovio.util.calendar.AlarmNotification;
import quabevio.melvovio.util.calendar.AlarmNotifications;

/**
 * Looks up the verse of the day and keeps its daily reminder alarm. The verse for a date and
 * translation comes from the verses server's votd page (the page the share link opens), asked for
 * as JSON.
 */
public class VerseOfTheDayUtil {
    public static final String INTENT_TYPE_VERSE_OF_THE_DAY = "INTENT_TYPE_VERSE_OF_THE_DAY";
    /** One alarm serves the verse of the day, so its request code and notification id are fixed. */
    public static final int ALARM_ID = 16;
    private static final long DAY_MILLIS = AlarmManager.INTERVAL_DAY;
    static String serverBase = "https://www.verses.example";

    private static final VerseOfTheDayUtil instance = new VerseOfTheDayUtil();

    public static VerseOfTheDayUtil Instance() {
        return instance;
    }

    /**
     * The verse of the day of the date of timestamp (local time) in the given translation; never
     * null. When it cannot be fetched, the result keeps that date and translation (from which the
     * share link is built) with empty text, verses and url and no image.
     */
    public VerseOfTheDayResult get(long timestamp, long translationProductId) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        try {
            String body = fetch(requestUrl(month, day, translationProductId));
            if (body != null) {
                return parse(month, day, translationProductId, body, timestamp);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return new VerseOfTheDayResult(month, day, translationProductId, "", "", null, "", timestamp);
    }

    static String requestUrl(int month, int day, long translationProductId) {
        return String.format(Locale.US, "%1$s/votd/index.php?date=%2$02d_%3$02d&version=%4$d&format=json",
                serverBase, month, day, translationProductId);
    }

    static VerseOfTheDayResult parse(int month, int day, long translationProductId, String body, long timestamp) throws JSONException {
        JSONObject json = new JSONObject(body);
        String url = json.optString("url", "");
        String imageUrl = json.optString("image_url", "");
        return new VerseOfTheDayResult(month, day, translationProductId,
                json.optString("text"), json.optString("verses"),
                imageUrl.isEmpty() ? null : imageUrl, url, timestamp);
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The next time at hour:min after now: today when that time is still ahead, else tomorrow.
     */
    public static long nextTriggerTime(long now, int hour, int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    private static PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, VerseOfTheDayAlarmReceiver.class);
        intent.putExtra(INTENT_TYPE_VERSE_OF_THE_DAY, "VOTD");
        return PendingIntent.getBroadcast(context, ALARM_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Sets the daily alarm at hour:min and records it, so it is set again after a reboot or a time
     * change.
     */
    public static void scheduleAlarm(Context context, int hour, int min) {
        long triggerTime = nextTriggerTime(System.currentTimeMillis(), hour, min);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, DAY_MILLIS, alarmIntent(context));
        AlarmNotifications.getInstance(context).addNotification(ALARM_ID,
                new AlarmNotification(hour, min, ALARM_ID, triggerTime, DAY_MILLIS, System.currentTimeMillis()));
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
        AlarmNotifications.getInstance(context).removeNotification(ALARM_ID);
    }
}
