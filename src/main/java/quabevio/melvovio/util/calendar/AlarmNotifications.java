/*
 * Keeps a process-wide map from id to AlarmNotification. The map is loaded as JSON from
 * SharedPreferences when the singleton is first built, and the whole map is written back after
 * each add or remove. getInstance(Context) must run before getInstance() returns anything but
 * null. rescheduleAlarmNotifications walks a snapshot of the map. For each entry older than an
 * hour, or every entry when forced, it cancels the alarm and schedules it again through the
 * verse-of-the-day or reading-plan helper matching its type. Adds and removes share one lock, and
 * rescheduling holds a separate one.
 */
package quabevio.melvovio.util.calendar;

import android.content.Context;
import android.content.SharedPreferences;

import quabevio.melvovio.fragments.nrp.util.NrpUtil;
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Set;

public class AlarmNotifications {

    /**
     * Created lazily under instanceLock, so concurrent first calls build one instance.
     */
    protected static AlarmNotifications ourInstance;
    private static final Object instanceLock = new Object();

    private static final Object modificationLock = new Object();
    private static final Object rescheduleLock = new Object();

    /**
     * The preference file name and key under which the serialized map is stored.
     */
    protected static String file = "AlarmNotificationsPreference";
    protected static String key = "key";

    private final Context context;
    private HashMap<Long, AlarmNotification> mMap = new HashMap<>();


    public static AlarmNotifications getInstance(Context context) {
        synchronized(instanceLock) {
            if (ourInstance == null) {
                ourInstance = new AlarmNotifications(context);
            }
            return ourInstance;
        }
    }

    /**
     * Never creates the instance, so it returns null until getInstance(Context) has been called.
     */
    public static AlarmNotifications getInstance() {
        synchronized(instanceLock) {
            return ourInstance;
        }
    }

    private AlarmNotifications(Context context) {
        this.context = context;
        loadNotifications();
    }

    /**
     * Builds a new map holding the same AlarmNotification objects, so the reschedule loop iterates
     * a set that later puts and removes on mMap do not alter.
     */
    private HashMap<Long, AlarmNotification> getCopy(){
        HashMap<Long, AlarmNotification> mapCopy = new HashMap<>();
        for(Long key : mMap.keySet()){
            mapCopy.put(key, mMap.get(key));
        }
        return mapCopy;
    }

    private SharedPreferences getSharedPreferences(Context context){
        SharedPreferences settings = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return settings;
    }

    private void loadNotifications(){
        SharedPreferences settings = getSharedPreferences(context);
        if(settings == null){
            return;
        }

        // With no stored value, the default "{}" parses to an empty map.
        String jsonString = settings.getString(key, "{}");
        Gson gson = new Gson();
        // The TypeToken keeps the generic type, so Gson builds AlarmNotification values and
        // converts the JSON string keys back to Long.
        Type type = new TypeToken<HashMap<Long, AlarmNotification>>(){}.getType();
        mMap = gson.fromJson(jsonString, type);
    }

    private void saveNotifications(){
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String jsonString = gson.toJson(mMap);
        SharedPreferences settings = getSharedPreferences(context);
        if(settings == null){
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, jsonString);
        // commit writes synchronously, so the stored JSON matches mMap once the locked add or
        // remove returns.
        editor.commit();
    }

    public void addNotification(long id, AlarmNotification alarm){
        synchronized(modificationLock) {
            // An entry with the same id is replaced, so each id holds at most one alarm. Saving
            // inside the lock keeps the write order the same as the order of changes.
            mMap.remove(id);
            mMap.put(id, alarm);
            saveNotifications();
        }
    }

    public void removeNotification(long id){
        synchronized(modificationLock) {
            mMap.remove(id);
            saveNotifications();
        }
    }

    public void rescheduleAlarmNotifications(boolean forceReschedule){
        synchronized(rescheduleLock) {
            // Read once, so every entry is compared against the same instant.
            long currentTime = System.currentTimeMillis();
            HashMap<Long, AlarmNotification> mapCopy = getCopy();

            Set<Long> keys = mapCopy.keySet();
            for(Long key : keys){
                AlarmNotification forScheduling = mapCopy.get(key);
                AlarmNotification.Type type = forScheduling.getType();
                // forceReschedule bypasses the one-hour age check in shouldReSchedule.
                if(forScheduling.shouldReSchedule(currentTime) || forceReschedule){

                    if(type == AlarmNotification.Type.VisualVerseOfTheDay){
                        // The existing alarm is cancelled first, then scheduled again using only
                        // the stored hour and minute.
                        VerseOfTheDayUtil.cancelAlarm(context);
                        VerseOfTheDayUtil.scheduleAlarm(context, forScheduling.getHour(), forScheduling.getMin());
                    }else if(type == AlarmNotification.Type.DailyReading){
                        // Reading-plan alarms are identified by day, plan id and reminder id, and
                        // the same values go to both cancel and schedule.
                        NrpUtil.INSTANCE.cancelAlarm(forScheduling.getDay(), forScheduling.getPlanId(), context, forScheduling.getReminderId());
                        NrpUtil.INSTANCE.scheduleAlarm(forScheduling.getDay(), forScheduling.getHour(), forScheduling.getMin(), context, forScheduling.getPlanId(), forScheduling.getReminderId());
                    }
                }
            }
        }
    }
}
