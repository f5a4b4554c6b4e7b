/*
 * Turns the daily verse-of-the-day alarm broadcast into a notification. onReceive first builds the
 * tap intent for QuabeVioMainActivity. It then moves the network work to a background thread that
 * goAsync keeps alive. That thread fetches the verse for the current time through
 * VerseOfTheDayUtil, downloads the day's image when there is one, and passes the text, image and
 * tap intent to showNotification. showNotification creates the channel and posts under
 * VerseOfTheDayUtil.ALARM_ID.
 */
package quabevio.melvovio.fragments.vofd.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayResult;
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayUtil;
import quabevio.melvovio.fragments.vvotd.repo.VOTDRepo;
import quabevio.melvovio.util.notification.NotificationInfo;

/**
 * Shows the verse of the day notification when the daily alarm fires; tapping it opens the verse of
 * the day in QuabeVioMainActivity for the time the alarm fired.
 */
public class VerseOfTheDayAlarmReceiver extends BroadcastReceiver {
    /**
     * Extra key under which onReceive passes the moment the alarm fired to QuabeVioMainActivity.
     */
    public static final String RECEIVER_TIME_STAMP = "RECEIVER_TIME_STAMP";
    /**
     * Used for both the connect timeout and the read timeout of the image download, so each stall
     * waits at most 4000 ms before the download fails.
     */
    private static final int IMAGE_TIMEOUT_MS = 4000;

    private static InputStream openImageStream(String imageUrl) throws IOException {
        URLConnection connection = new URL(imageUrl).openConnection();
        connection.setConnectTimeout(IMAGE_TIMEOUT_MS);
        connection.setReadTimeout(IMAGE_TIMEOUT_MS);
        return connection.getInputStream();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // One timestamp serves the verse lookup, the extra and the intent action, so the screen
        // that opens matches the verse in the notification.
        long timestamp = System.currentTimeMillis();
        Intent notificationIntent = new Intent(context, QuabeVioMainActivity.class);
        notificationIntent.putExtra(VerseOfTheDayUtil.INTENT_TYPE_VERSE_OF_THE_DAY, "VOTD");
        notificationIntent.putExtra("IS_NEW_TASK", true);
        notificationIntent.putExtra(RECEIVER_TIME_STAMP, timestamp);
        // Intent matching compares actions, so an action unique to each firing gives every
        // notification its own PendingIntent instead of reusing an earlier one with the same
        // request code.
        notificationIntent.setAction(Long.toString(timestamp));
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, VerseOfTheDayUtil.ALARM_ID, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // goAsync keeps the broadcast alive after onReceive returns. The finally block's finish
        // must run on every path, or the system treats the receiver as still busy.
        PendingResult pendingResult = goAsync();
        new Thread(() -> {
            try {
                VerseOfTheDayResult result = VerseOfTheDayUtil.Instance().get(timestamp, VOTDRepo.INSTANCE.getVOTDTranslation());
                // An empty verse text falls back to the channel name string, so the notification
                // never shows a blank line.
                String text = result.getText().isEmpty() ? context.getString(R.string.verse_of_the_day_notification_channel_name) : result.getText();
                Bitmap bitmap = null;
                if (result.getImageUrl() != null) {
                    // Try-with-resources closes the stream. Any failure, including a timeout,
                    // leaves bitmap null, and the notification then uses the text style.
                    try (InputStream in = openImageStream(result.getImageUrl())) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showNotification(context, text, pendingIntent, bitmap);
            } finally {
                pendingResult.finish();
            }
        }).start();
    }

    /**
     * Recreating the channel on every call does no harm: createNotificationChannel with an
     * existing id keeps the user's settings for that channel.
     */
    public static void showNotification(Context context, String text, PendingIntent pendingIntent, Bitmap bitmap) {
        NotificationInfo info = new NotificationInfo(context, NotificationInfo.Channel_VerseOfTheDay);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager the notification is dropped silently.
        if (manager == null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(info.getChannelID(), info.getChannelName(), NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(info.getChannelDescription());
        manager.createNotificationChannel(channel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, info.getChannelID())
                .setSmallIcon(R.drawable.ic_stat_default)
                .setContentTitle(info.getChannelName())
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // With an image, the picture serves as both the large icon and the expanded view. Without
        // one, the expanded view shows the full text.
        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        }
        // ALARM_ID is also the notification id, so each day's post replaces the previous one if it
        // is still showing.
        manager.notify(VerseOfTheDayUtil.ALARM_ID, builder.build());
    }
}
