/*
 * Shows one daily-reading reminder as a row of seven day checkboxes, a time button and a delete
 * action, and keeps the reminder's stored "day" bitmask, hour and minute in step with alarms
 * scheduled through NrpUtil. configure must run before any other instance method, since it sets
 * the plan and reminder, ticks the boxes from the bitmask and only then attaches the check
 * listeners. Each toggle passes through onCheckedChanged into turnOnReminderForDay or
 * turnOffReminderForDay, which save the bitmask and schedule or cancel that weekday's alarm.
 * Static helpers cancel or reschedule the alarms of whole plans through GenericAsyncTask.
 */
package quabevio.melvovio.fragments.nrp.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.fragments.nrp.TimePickerFragment;
import quabevio.melvovio.fragments.nrp.events.EventBusRP;
import quabevio.melvovio.fragments.nrp.events.ReminderRemoved;
import quabevio.melvovio.fragments.nrp.events.TimePickedEvent;
import quabevio.melvovio.fragments.nrp.util.NrpUtil;
import quabevio.melvovio.tasks.GenericAsyncTask;

import java.util.ArrayList;

import unnamed.OtString;
import unnamed.DailyReadingManager;
import unnamed.ElementList;
import unnamed.ManagedDataObject;
import unnamed.ReadingPlanRecord;
import unnamed.ReadingPlanReminder;

public class ReadingPlanDaySelector extends FrameLayout implements CompoundButton.OnCheckedChangeListener
{
    /**
     * Key in the default shared preferences, read by hasMigratedAlarmIds and written by
     * setHasMigratedAlarmIds.
     */
    private static final String HAS_MIGRATED_ALARM_IDS = "HAS_MIGRATED_ALARM_IDS";

    /**
     * Bit value for each weekday, Sunday first, so a reminder's "day" column holds their sum; for
     * example 37 means Sunday, Tuesday and Friday (1 + 4 + 32). The order must match mCheckBoxes,
     * because configure and turnOffReminderForAllDays pair the two arrays by index.
     */
    public static int mWeek[] = new int[]{ 1,  // Sunday
                                    2,  // Monday
                                    4,  // Tuesday
                                    8,  // Wednesday
                                    16, // Thursday
                                    32, // Friday
                                    64 }; // Saturday

    /**
     * Day boxes in Sunday-to-Saturday order, parallel to mWeek; built in init.
     */
    private SquareCheckBox[] mCheckBoxes;

    private BaseTextView mSetReminderTextView;
    private BaseTextView mDelete;
    private Callback mCallback;
    private RelativeLayout mSetReminderButton;
    private BaseTextView mReminderName;
    /**
     * While true, day toggles still update and save the bitmask but schedule or cancel no alarm;
     * configure clears it after ticking the stored days.
     */
    private boolean mIgnoreDaysSelection = true;
    private LinearLayout mCheckboxContainer;
    private SquareCheckBox mSat;
    private SquareCheckBox mFri;
    private SquareCheckBox mThu;
    private SquareCheckBox mWed;
    private SquareCheckBox mTue;
    private SquareCheckBox mMon;
    private SquareCheckBox mSun;
    private ReadingPlanRecord mPlan;
    private ReadingPlanReminder mReminder;

    public ReadingPlanDaySelector(Context context)
    {
        super(context);
        init();
    }

    public ReadingPlanDaySelector(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ReadingPlanDaySelector(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs cancelPlanAlarmsTask through GenericAsyncTask.runAsync and discards its result.
     */
    public static void cancelAlarmsCompletedPlan(Context context, ReadingPlanRecord readingPlanWithCompletedUserSession)
    {
        GenericAsyncTask.Companion.runAsync(() -> cancelPlanAlarmsTask(readingPlanWithCompletedUserSession, context), ReadingPlanDaySelector::ignoreCancelResult);
    }

    /**
     * Cancels the weekday alarms of every reminder in the plan's sessions, keyed by plan id,
     * weekday bit and reminder object id. For a reminder whose day is 5, the tests 5 & 1 = 1 and 5
     * & 4 = 4 pass, so the Sunday and Tuesday alarms are cancelled and no other day is touched.
     * The stored bitmasks are not changed, and the result is always TRUE.
     */
    public static Boolean cancelPlanAlarmsTask(ReadingPlanRecord readingPlanWithCompletedUserSession, Context context)
    {
            ElementList remindersForPlan = readingPlanWithCompletedUserSession.getSessions();
            for (int i=0; i < remindersForPlan.items.size();i++)
            {
                ManagedDataObject reminder = (ReadingPlanReminder) remindersForPlan.getItem(i);

                for (int weekday : mWeek)
                {
                    if ((reminder.getInt64AtColumnNamed("day") & weekday) > 0)
                    {
                        NrpUtil.INSTANCE.cancelAlarm(weekday, readingPlanWithCompletedUserSession.GetObjectId(), context, (int)reminder.GetObjectId());
                    }
                }
                }
                return Boolean.TRUE;
    }

    /**
     * Turns a 24-hour time into a 12-hour label in the first configured locale: hour 0 becomes 12
     * AM, 12 stays 12 PM, 13 to 23 drop by 12 and become PM, and 1 to 11 stay AM. For example (13,
     * 5) gives "1:05 PM" and (0, 30) gives "12:30 AM".
     */
    private String getReminderLabel(int hours, int minute)
    {
        boolean amPm = true;
        if (hours == 0)
        {
            amPm = true;
            hours = 12;
        }
        else if (12 < hours)
        {
            hours %= 12;
            amPm = false;
        }
        else if (hours == 12)
        {
            amPm = false;
        }
        String suffix;
        if (amPm)
        {
            suffix = "AM";
        }
        else
        {
            suffix = "PM";
        }
        return String.format(getContext().getResources().getConfiguration().getLocales().get(0), "%d:%02d %s", hours, minute, suffix);
    }

    /**
     * Header text for the reminder at a zero-based index, shown one-based, so index 0 fills the
     * string resource with 1.
     */
    private String getReminderName(int index)
    {
        return OtString.formatNamed(getContext().getString(R.string.dr_reading_reminder_formatted), index + 1).value;
    }

    /**
     * Reads false until setHasMigratedAlarmIds has stored true.
     */
    public static boolean hasMigratedAlarmIds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(HAS_MIGRATED_ALARM_IDS, false);

    }

    /**
     * Inflates the layout into this view, collects the day boxes and sizes their container. Every
     * constructor calls it, so the view references exist before configure.
     */
    private void init()
    {
        inflate(getContext(), R.layout.nux_reading_plan_day_control, this);
        mReminderName = findViewById(R.id.header);
        mDelete = findViewById(R.id.delete);
        mSetReminderTextView = findViewById(R.id.set_reminder_text_view);
        mSetReminderButton = findViewById(R.id.set_reminder);
        mCheckboxContainer = findViewById(R.id.checkbox_container);

        mSun = findViewById(R.id.day_sunday);
        mMon = findViewById(R.id.day_monday);
        mTue = findViewById(R.id.day_tuesday);
        mWed = findViewById(R.id.day_wednesday);
        mThu = findViewById(R.id.day_thursday);
        mFri = findViewById(R.id.day_friday);
        mSat = findViewById(R.id.day_saturday);
        // This order must match mWeek.
        mCheckBoxes = new SquareCheckBox[] { mSun, mMon, mTue, mWed, mThu, mFri, mSat} ;

        for (SquareCheckBox checkBox : mCheckBoxes)
        {
            checkBox.setTextColor(Color.WHITE);
        }

        mCheckboxContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // Removing itself first makes this a one-shot sizing on the first layout; later
                // width changes don't resize the row.
                mCheckboxContainer.removeOnLayoutChangeListener(this);
                int dimension = right - left;
                // Each box gets an equal share of the row width and the row becomes that tall, so
                // a 700 px row gets a height of 100 px; integer division drops any remainder.
                int size = dimension / mCheckBoxes.length;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCheckboxContainer.getLayoutParams();
                layoutParams.height = size;
                mCheckboxContainer.setLayoutParams(layoutParams);

            }
        });
    }

    /**
     * Runs migrateAlarmIdsTask through GenericAsyncTask and discards its result; the migrated flag
     * is written only by setHasMigratedAlarmIds, not here.
     */
    public static void migrateAlarmIds(Context context)
    {
        GenericAsyncTask.Companion.runAsync(() -> migrateAlarmIdsTask(context), ReadingPlanDaySelector::ignoreMigrationResult);
    }

    /**
     * Result handler for cancelAlarmsCompletedPlan; the value is ignored.
     */
    public static void ignoreCancelResult(Boolean result) {
    }

    /**
     * Result handler for migrateAlarmIds; the value is ignored.
     */
    public static void ignoreMigrationResult(Boolean result) {
    }

    /**
     * For every plan and every weekday set in each reminder's bitmask, cancels the alarm
     * identified by the reminder's position in the session list and schedules a replacement
     * identified by the reminder's object id, at its stored hour and minute. A reminder whose day
     * is 0 gets neither call. Always returns TRUE.
     */
    public static Boolean migrateAlarmIdsTask(Context context) {
        ArrayList<ReadingPlanRecord> readingPlans = DailyReadingManager.getInstance().getReadingPlans().items;
        for (ReadingPlanRecord plan : readingPlans)
        {
            ElementList reminders = plan.getSessions();
            for (int reminderId = 0; reminderId < reminders.items.size(); reminderId++)
            {
                ManagedDataObject reminder = (ReadingPlanReminder) reminders.getItem(reminderId);

                for (int weekday : ReadingPlanDaySelector.mWeek)
                {
                    if ((reminder.getInt64AtColumnNamed("day") & weekday) > 0)
                    {
                        // The reminder id passed here is the loop index, whereas the schedule call
                        // below passes the object id.
                        NrpUtil.INSTANCE.cancelAlarm(weekday, (int)plan.GetObjectId(), context, reminderId);
                        NrpUtil.INSTANCE.scheduleAlarm(weekday, (int)reminder.getInt64AtColumnNamed("hour"), (int)reminder.getInt64AtColumnNamed("minute"), context, plan.GetObjectId(), (int) reminder.GetObjectId());
                    }
                }
            }
        }
        return Boolean.TRUE;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    public static void setHasMigratedAlarmIds(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(HAS_MIGRATED_ALARM_IDS, value).apply();
    }

    /**
     * Zeros the stored bitmask, then cancels alarms for the days whose boxes are ticked. It reads
     * the boxes rather than the bitmask because the bitmask is already zero by then, and it
     * cancels even while mIgnoreDaysSelection is true.
     */
    private void turnOffReminderForAllDays()
    {
        mReminder.putInt64AtColumnNamed("day", 0);
        mReminder.Save();

        for (int i=0; i < mCheckBoxes.length;i++)
        {
            if (mCheckBoxes[i].isChecked())
            {
                int weekday = mWeek[i];
                NrpUtil.INSTANCE.cancelAlarm(weekday, mPlan.GetObjectId(), this.getContext(), (int) mReminder.GetObjectId());
            }
        }
    }

    /**
     * Clears one weekday bit and saves; for example 37 with Tuesday (4) gives 37 & ~4 = 33, and
     * clearing a bit that isn't set leaves the mask unchanged. The alarm is cancelled only once
     * configure has cleared mIgnoreDaysSelection.
     */
    private void turnOffReminderForDay(int weekday)
    {

        long reminderDays = mReminder.getInt64AtColumnNamed("day");

        //bitwise NOT (~) operator which changes 1 to 0.
        reminderDays = reminderDays & ~weekday;

        mReminder.putInt64AtColumnNamed("day", reminderDays);
        mReminder.Save();

        if (!mIgnoreDaysSelection)
        {
            NrpUtil.INSTANCE.cancelAlarm(weekday, mPlan.GetObjectId(), this.getContext(), (int) mReminder.GetObjectId());
        }
    }

    /**
     * Sets one weekday bit and saves, for example 33 | 4 = 37; setting a bit already present
     * changes nothing. The alarm uses the hour and minute currently stored, so a new time must be
     * saved before this runs, as handleTimePicked does.
     */
    private void turnOnReminderForDay(int weekday)
    {

        long reminderDays = mReminder.getInt64AtColumnNamed("day");
        reminderDays = reminderDays | weekday;
        mReminder.putInt64AtColumnNamed("day", reminderDays);
        mReminder.Save();


        if (!mIgnoreDaysSelection)
        {
            NrpUtil.INSTANCE.scheduleAlarm(weekday, (int) mReminder.getInt64AtColumnNamed("hour"), (int) mReminder.getInt64AtColumnNamed("minute"), this.getContext(), mPlan.GetObjectId(), (int) mReminder.GetObjectId());
        }
    }


    /**
     * Binds this view to a plan and one of its reminders, with index the reminder's zero-based
     * position for the header. It must precede any other instance call, since the click, toggle
     * and time handlers all read mPlan, mReminder or mCallback.
     */
    public void configure(Callback callback, ReadingPlanRecord plan, ReadingPlanReminder reminder, int index)
    {
        mCallback = callback;
        mPlan = plan;
        mReminder = reminder;
        mReminderName.setText(getReminderName(index));
        String reminderLabel = (getReminderLabel((int) mReminder.getInt64AtColumnNamed("hour"), (int) mReminder.getInt64AtColumnNamed("minute")));
        mSetReminderTextView.setText(reminderLabel);

        // Captures the reminder passed in, the same object stored in mReminder.
        mDelete.setOnClickListener(v -> onRemoveReminderClicked(reminder, v));

        mSetReminderButton.setOnClickListener(this::onChangeTimeClicked);


        //Some weekdays will be enabled if we've set reminders in the past
        long reminderDays = mReminder.getInt64AtColumnNamed("day");
        CheckBox[] checkBoxes = getCheckBoxes();
        for (int i = 0; i < mWeek.length; i++)
        {
            CompoundButton checkBox = checkBoxes[i];
            // A box is ticked only when its bit is present, so for day 37 the Sunday, Tuesday and
            // Friday boxes end up checked. On the first configure no listener is attached yet, so
            // ticking here saves and schedules nothing.
            checkBox.setChecked(((int)reminderDays & mWeek[i]) == mWeek[i]);
        }
        // From here on, toggles schedule and cancel alarms.
        mIgnoreDaysSelection = false;
        //Start listening to checked changes
        mSun.setOnCheckedChangeListener(this);
        mMon.setOnCheckedChangeListener(this);
        mTue.setOnCheckedChangeListener(this);
        mWed.setOnCheckedChangeListener(this);
        mThu.setOnCheckedChangeListener(this);
        mFri.setOnCheckedChangeListener(this);
        mSat.setOnCheckedChangeListener(this);
    }

    /**
     * Logs the removal, runs deleteReminder through GenericAsyncTask, then onReminderRemoved
     * announces the removal by id.
     */
    public void onRemoveReminderClicked(ReadingPlanReminder reminder, View v) {
        AnalyticsDelegate.Companion.logEvent("daily_reading_reminders", "remove_reminder");
        GenericAsyncTask.Companion.runAsync(() -> deleteReminder(reminder), this::onReminderRemoved);
    }

    /**
     * Cancels the alarms and zeros the day mask first, then passes the reminder to
     * DailyReadingManager.deleteReadingPlan and returns its result.
     */
    public Boolean deleteReminder(ReadingPlanReminder reminder) {
            turnOffReminderForAllDays();
            return DailyReadingManager.getInstance().deleteReadingPlan(reminder);
    }

    /**
     * Logs the action and hands the callback a TimePickerFragment seeded with the stored hour,
     * minute and this reminder's id under the keys Hour, Minute and ReminderId; the id lets
     * handleTimePicked match the answer to this row.
     */
    public void onChangeTimeClicked(View v) {
        AnalyticsDelegate.Companion.logEvent("daily_reading_reminders", "change_time");
        Bundle bundle = new Bundle();

        bundle.putInt("Hour", (int)mReminder.getInt64AtColumnNamed("hour"));
        bundle.putInt("Minute", (int)mReminder.getInt64AtColumnNamed("minute"));
        bundle.putLong("ReminderId", mReminder.GetObjectId());
        TimePickerFragment instance = TimePickerFragment.Companion.newInstance(bundle);
        mCallback.showTimepicker(instance);
    }

    /**
     * Posts ReminderRemoved with this reminder's id whatever the delete returned.
     */
    public void onReminderRemoved(Boolean result) {
        EventBusRP.getDefault().post(new ReminderRemoved(mReminder.GetObjectId()));
    }

    public CheckBox[] getCheckBoxes()
    {
        return mCheckBoxes;
    }

    /**
     * Ignores events for other reminders. For a match it saves the new time and relabels the
     * button, then replays an off-then-on toggle for each ticked box, which cancels that weekday's
     * alarm and schedules it again at the new time; the bitmask ends as it began, and each replay
     * logs two toggle_day events.
     */
    public void handleTimePicked(TimePickedEvent event)
    {
        if (event.reminderId == mReminder.GetObjectId())
        {
            mReminder.putInt64AtColumnNamed("hour", event.hour);
            mReminder.putInt64AtColumnNamed("minute", event.minute);
            mReminder.Save();

            String reminderLabel = getReminderLabel(event.hour, event.minute);
            mSetReminderTextView.setText(reminderLabel);

            for (CompoundButton checkBox : getCheckBoxes())
            {
                if (checkBox.isChecked())
                {
                    this.onCheckedChanged(checkBox, false);
                    this.onCheckedChanged(checkBox, true);
                }
            }
        }
    }

    /**
     * Runs for each user tick or untick after configure, and for the replays from
     * handleTimePicked. It logs the toggle, keeps the text white and maps the box's id to its
     * mWeek bit (Friday 32, Monday 2, Saturday 64, Sunday 1, Thursday 16, Tuesday 4, Wednesday 8)
     * before setting or clearing that day. Any other id falls through the switch and changes
     * nothing.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked)
    {
        AnalyticsDelegate.Companion.logEvent("daily_reading_reminders", "toggle_day");

        TypedValue typedValue = new TypedValue();

        if (isChecked)
        {
            getContext().getTheme().resolveAttribute(R.attr.otBlackOrWhiteBackground, typedValue, true);
        }
        else
        {
            getContext().getTheme().resolveAttribute(R.attr.otBlackOrWhiteForeground, typedValue, true);
        }
        buttonView.setTextColor(Color.WHITE);
        switch (buttonView.getId())
        {
            case R.id.day_friday:
                if (isChecked)
                {
                    turnOnReminderForDay(32);
                }
                else
                {
                    turnOffReminderForDay(32);
                }

                break;
            case R.id.day_monday:
                if (isChecked)
                {
                    turnOnReminderForDay(2);
                }
                else
                {
                    turnOffReminderForDay(2);
                }
                break;
            case R.id.day_saturday:
                if (isChecked)
                {
                    turnOnReminderForDay(64);
                }
                else
                {
                    turnOffReminderForDay(64);
                }
                break;
            case R.id.day_sunday:
                if (isChecked)
                {
                    turnOnReminderForDay(1);
                }
                else
                {
                    turnOffReminderForDay(1);
                }
                break;
            case R.id.day_thursday:
                if (isChecked)
                {
                    turnOnReminderForDay(16);
                }
                else
                {
                    turnOffReminderForDay(16);
                }
                break;
            case R.id.day_tuesday:
                if (isChecked)
                {
                    turnOnReminderForDay(4);
                }
                else
                {
                    turnOffReminderForDay(4);
                }
                break;
            case R.id.day_wednesday:
                if (isChecked)
                {
                    turnOnReminderForDay(8);
                }
                else
                {
                    turnOffReminderForDay(8);
                }
                break;
        }
    }

    /**
     * Host hook that displays the time picker built by onChangeTimeClicked.
     */
    public interface Callback
    {
        void showTimepicker(TimePickerFragment instance);
    }
}
