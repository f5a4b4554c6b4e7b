/*
 * Handles a reading plan alarm by posting a notification for the plan named in the intent extras.
 * A tap opens ReadingPlansIntentHandlerActivity with the same extras. The notification title holds
 * the plan name, and the text holds the weekday, day number and passage references of the plan's
 * next reading day. If finding that day throws a NullPointerException, the error is logged and
 * nothing is posted.
 */
package quabevio.melvovio.fragments.nrp.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.util.calendar.CalendarUtil;
import quabevio.melvovio.util.notification.NotificationInfo;

import com.melvovio.bible.bridge.BibleAppModule;

import core.otFoundation.application.android.IoC;

import java.util.ArrayList;

import unnamed.DailyReadingAssignment;
import unnamed.ReadingPlanRecord;
import unnamed.SharedMarker;
import unnamed.StateMarker;
import unnamed.StringFormatHelper;
import unnamed.TemplateDay;

public class ReadingPlansAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        Intent notificationIntent = new Intent(context, ReadingPlansIntentHandlerActivity.class);
        notificationIntent.putExtras(bundle);
        // Giving each alarm a unique action makes this intent differ from earlier ones, so
        // FLAG_UPDATE_CURRENT cannot overwrite the extras of a pending intent that another
        // notification already holds.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Initializing IoC
        IoC.Graph(new BibleAppModule(context));

        // Missing extras default to plan id 0, trigger day -1 and reminder id 0, and all three
        // feed the notification id below.
        long planId = bundle.getLong("PLAN_ID", 0);
        long triggerDay = bundle.getLong(CalendarUtil.DAY_OF_WEEK_ID, -1);
        int reminderID = bundle.getInt(CalendarUtil.TRIGGER_REMINDER_ID);
        ReadingPlanRecord plan = ReadingPlanRecord.load(planId);
        StateMarker day;
        String readingPlanName = "";
        String planTitle = context.getString(R.string.dr_reading_reminder);
        // If reading the name fails, it stays empty and the title is the reminder string followed
        // by a lone space.
        try {
            readingPlanName = plan.getStringAtColumnNamed("name").value;
        }catch(Throwable ignored)
        {

        }
        planTitle = StringFormatHelper.concat(planTitle, " ", readingPlanName);

        try {
            day = plan.findNextReadingDay();
        }
        catch ( NullPointerException e)
        {
            CrashlyticsDelegate.Companion.log("Reading plan is null, id=" + planId);
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
            return;
        }
        // The text is built from the weekday, the day number and then each assignment's reference,
        // each followed by a space; if any step throws, the text keeps whatever was appended
        // before the failure.
        StringBuilder b = new StringBuilder(bundle.getString(CalendarUtil.DAY_OF_WEEK_STRING, ""));
        b.append(" ");
        try {
            long dayNumber = ((TemplateDay) day).getDayNumber();
            String val = Long.toString(dayNumber);
            b.append(String.format(context.getString(R.string.dr_day_number), val ));
            b.append(" ");
            for (SharedMarker marker : (ArrayList<SharedMarker>) ((TemplateDay) day).getAssignments().items)
            {
                String passageRef =  ((DailyReadingAssignment)marker).getReferenceText(false);
                b.append(passageRef);
                b.append(" ");
            }
        }catch(Throwable ignored)
        {
        }

        NotificationInfo notificationInfo = new NotificationInfo(context, 8);

        // Creating the channel on every alarm is allowed, because for an existing channel Android
        // updates only its name and description, not its importance.
        NotificationChannel notificationChannel = new NotificationChannel(notificationInfo.getChannelID(), notificationInfo.getChannelName(), NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription(notificationInfo.getChannelDescription());

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, notificationInfo.getChannelID())
                .setSmallIcon(R.drawable.ic_stat_default)
                .setContentTitle(planTitle)
                .setContentText(b.toString())
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id uses integer division plus an offset: plan 42, trigger day 3 and reminder 5 give
        // 14 + 5 = 19, so a later alarm with the same values replaces this notification. If the
        // trigger day is missing, the divisor -1 just negates the plan id.
        notificationManager.notify((int) (planId / triggerDay) + reminderID, notificationBuilder.build());
    }
}
