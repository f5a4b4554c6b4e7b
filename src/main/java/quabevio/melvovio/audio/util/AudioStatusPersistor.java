/*
 * Stores one AudioStatus per reading plan as Gson JSON in a private preferences file, under the
 * key prefix followed by the plan id, so plan 42 uses key42. get and save both fetch the file
 * through getSharedPreferences, which prefers the main activity's context and falls back to the
 * application's.
 */
package quabevio.melvovio.audio.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.audio.events.AudioStatus;
import quabevio.melvovio.util.ActivityManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import unnamed.StackLogger;

public class AudioStatusPersistor
{
    private static final AudioStatusPersistor ourInstance = new AudioStatusPersistor();

    protected static String file = "AudioStatusPersistor";
    protected static String key = "key";

    public static AudioStatusPersistor getInstance()
    {
        return ourInstance;
    }

    private AudioStatusPersistor()
    {
    }

    @Nullable
    private SharedPreferences getSharedPreferences()
    {
        Context context = null;
        if(ActivityManager.Instance() != null)
        {
            context = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        }
        if(context == null)
        {
            // If we were not able to get the context from ActivityManager, fall back to the application context.
            context = QuabeVioApplication.getInstance();
        }
        if(context == null)
        {
            return null;
        }
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    @Nullable
    public AudioStatus get(long readingPlanId)
    {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if(sharedPreferences == null)
        {
            return null;
        }
        String json = sharedPreferences.getString(key + readingPlanId, null);
        StackLogger.getInstance().printCaller();
        if (json != null)
        {
            Type type = new TypeToken<AudioStatus>(){}.getType();
            return new Gson().fromJson(json, type);
        }
        else
        {
            return null;
        }
    }

    /**
     * status must be non-null, since voidText is called on it before serializing. If preferences
     * are unavailable, the status is serialized and then silently dropped.
     */
    public void save(long readingPlanId, AudioStatus status)
    {
        status.voidText();

        String json = new Gson().toJson(status);

        SharedPreferences sharedPreferences = getSharedPreferences();
        if(sharedPreferences == null)
        {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key + readingPlanId, json);
        editor.apply();
    }
}
