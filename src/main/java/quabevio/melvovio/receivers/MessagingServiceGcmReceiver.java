/*
 * Receives Firebase Cloud Messaging pushes and token refreshes for the app. onMessageReceived
 * copies the message's data map into a Bundle and hands it, with the sender and the notification
 * payload, to sendNotification. sendNotification posts a low-importance notification whose tap
 * opens MessagingIntentHandlerActivity with those data values as extras. onNewToken passes each
 * renewed registration token to FirebaseTokenPersister. getAppContext supplies the context used
 * for the channel and the notification builder, and prefers the activity held by ActivityManager.
 */
package quabevio.melvovio.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.firebase.FirebaseTokenPersister;
import quabevio.melvovio.messaging.MessagingIntentHandlerActivity;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.notification.NotificationInfo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;

public class MessagingServiceGcmReceiver extends FirebaseMessagingService {
    /**
     * Returns the activity from the ActivityManager singleton when that singleton exists, and
     * otherwise this service, which is itself a Context.
     */
    private Context getAppContext()
    {
        Context ctx;
        if (ActivityManager.Instance() != null)
        {
            ctx = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        } else
        {
            ctx = this;
        }

        return ctx;
    }

    /**
     * Looks up this package's label. Any exception from the lookup leaves applInfo null, so the
     * result falls back to "(unknown)".
     */
    private String getAppName()
    {
        PackageManager pm         = getApplicationContext().getPackageManager();
        ApplicationInfo applInfo  = null;
        try {
            applInfo = pm.getApplicationInfo(getPackageName(), 0);
        } catch (Throwable t) {} // Do nothing
        return (String) (applInfo != null ? pm.getApplicationLabel(applInfo) : "(unknown)");
    }

    private void sendNotification(String from, RemoteMessage.Notification notification, Bundle extras)
    {
        // Messages from any other sender than the app's Firebase project, or with no notification
        // payload, post nothing; the comparison ignores case.
        if (!StringUtils.equalsIgnoreCase(FirebaseApp.getInstance().getOptions().getGcmSenderId(), from) || extras == null || notification == null)
            return;
        // The data values become extras of the activity intent, so the handler activity can read
        // the push's key/value pairs when the notification is tapped.
        Intent intent           = new Intent(this, MessagingIntentHandlerActivity.class);
        intent.putExtras(extras);
        intent.setAction(Long.toString(System.currentTimeMillis())); // A unique action keeps each pending intent, and its extras, distinct.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_ONE_SHOT lets the pending intent fire only once, and FLAG_IMMUTABLE stops whoever
        // holds it from altering the intent or its extras.
        PendingIntent     resultIntent  = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // now build the notification
        NotificationInfo info      = new NotificationInfo(getAppContext(), 4);
        // The channel is built again for every message. Registering an ID that already exists
        // keeps the existing channel and its current importance rather than adding a second one.
        NotificationChannel channel   = new NotificationChannel(info.getChannelID(), info.getChannelName(), NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(info.getChannelDescription());
        NotificationManager mgr = (NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mgr != null)
            mgr.createNotificationChannel(channel);
        NotificationCompat.Builder   mBuilder = new NotificationCompat.Builder(getAppContext(), info.getChannelID())
                .setSmallIcon(R.drawable.ic_stat_default)
                .setContentTitle(notification.getTitle())
                .setContentText(StringEscapeUtils.unescapeHtml4(notification.getBody()))
                .setAutoCancel(true)
                .setContentIntent(resultIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, mBuilder.build()); // Pass an integer value to notify to update this notification.
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every data entry is copied as a string extra. A message without data yields an empty
        // Bundle rather than null, so the extras check in sendNotification still passes.
        Map<String, String> messageDataMap = remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Bundle extras = new Bundle();
        for (String key: messageDataMap.keySet())
            extras.putString(key, messageDataMap.get(key));
        sendNotification(remoteMessage.getFrom(), notification, extras);
        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onNewToken(@NotNull String token) {
        super.onNewToken(token);
        // Get the token if it was renewed
        FirebaseTokenPersister.Companion.setToken(token);
    }
}
