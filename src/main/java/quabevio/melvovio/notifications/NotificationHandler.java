/*
 * Posts and cancels two ongoing sync notifications through one shared static NotificationManager.
 * init must run first: the cancel methods skip their work while the manager is null, but the two
 * notify methods use it without a check. The post and cancel methods are synchronized on the
 * class. Each notification uses a fixed id, so posting again replaces the earlier one instead of
 * adding a second.
 */
package quabevio.melvovio.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.util.notification.NotificationInfo;

/**
 * Notification handler class.
 */
public final class NotificationHandler {

    /**
     * Initialise the notification handler service by getting a notification manager, if not already created.
     */
    public static void init() {
	Context ctx = QuabeVioApplication.getInstance();
	// The manager is created only once; later calls keep the existing instance.
	if (sManager == null) {
	    sManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}
    }

    /**
     * Cancelling a notification that is not showing has no effect, so this is fine to call at any
     * time after init.
     */
    public synchronized static void cancelAll() {
	cancelNotifySync();
	cancelNotifyManualSync();
    }

    public synchronized static void cancelNotifyManualSync() {
	if (sManager != null) {
	    sManager.cancel(SYNC_MANUAL_SYNC_REQUIRED_ID);
	}
    }

    public synchronized static void cancelNotifySync() {
	if (sManager != null && sManager != null) {
	    sManager.cancel(SYNC_ID);
	}
    }

    public synchronized static void notifyManualSync() {
	Context mContext = QuabeVioApplication.getInstance();
	Intent notificationIntent = new Intent(mContext, QuabeVioMainActivity.class);
	notificationIntent.putExtra("sync-force-manual", true);
	// FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new extra. Request
	// code 0 here and SYNC_ID in notifySync keep the two intents apart, because PendingIntent
	// matching ignores extras.
	final int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
	PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, flag);

	// Create the channel before posting the notification
	final NotificationInfo notificationInfo = new NotificationInfo(mContext, 64);
	final String notificationChannelID = notificationInfo.getChannelID();
	android.app.NotificationChannel notificationChannel = new android.app.NotificationChannel(
		notificationChannelID,
		notificationInfo.getChannelName(),
		android.app.NotificationManager.IMPORTANCE_LOW
	);
	notificationChannel.setDescription(notificationInfo.getChannelDescription());
	android.app.NotificationManager notificationManager = (android.app.NotificationManager)
		mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	// Only this local manager is checked for null; the notify call below uses sManager.
	if (notificationManager != null) {
	    notificationManager.createNotificationChannel(notificationChannel);
	}

	// setOngoing keeps the notification from being swiped away until cancelNotifyManualSync
	// removes it.
	final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, notificationChannelID)
		.setSmallIcon(R.drawable.ic_stat_default)
		.setContentText(mContext.getString(R.string.sync_manual_required_content))
		.setContentTitle(mContext.getString(R.string.sync_manual_required_title))
		.setTicker(mContext.getString(R.string.sync_manual_required_title))
		.setOngoing(true)
		.setContentIntent(contentIntent);
	// Id 257 differs from the sync notification's id, so both can show at once and be cancelled
	// separately.
	sManager.notify(SYNC_MANUAL_SYNC_REQUIRED_ID, builder.build());
    }

    public synchronized static void notifySync() {
	QuabeVioApplication app = QuabeVioApplication.getInstance();
	Context mContext = app;
	Intent notificationIntent = new Intent(mContext, QuabeVioMainActivity.class);
	final int flag = PendingIntent.FLAG_IMMUTABLE;
	PendingIntent contentIntent = PendingIntent.getActivity(mContext, SYNC_ID, notificationIntent, flag);

	final NotificationInfo notificationInfo = new NotificationInfo(mContext, NotificationInfo.Channel_SyncNotification);
	// Creating a channel whose id already exists does not add a second channel, so repeating this
	// on every call is harmless.
	sManager.createNotificationChannel(new android.app.NotificationChannel(notificationInfo.getChannelID(),
		notificationInfo.getChannelName(), NotificationManager.IMPORTANCE_LOW));
	final android.app.Notification build = new NotificationCompat.Builder(mContext, notificationInfo.getChannelID())
		.setSmallIcon(R.drawable.ic_stat_default)
		.setContentText("syncing")
		.setContentTitle("syncing")
		.setTicker("syncing")
		.setOngoing(true)
		.setContentIntent(contentIntent).build();
	// FLAG_NO_CLEAR also keeps the notification through a clear-all; only cancelNotifySync removes
	// it.
	build.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

	sManager.notify(SYNC_ID, build);
    }

    private static android.app.NotificationManager sManager;
    /**
     * Fixed ids shared by the notify and cancel methods, which must stay paired.
     */
    private static final int SYNC_ID = 0x100; // 256
    private static final int SYNC_MANUAL_SYNC_REQUIRED_ID = SYNC_ID + 1; // 257
}
