/*
 * Maps nine playback speeds from 0.5 to 3.0 to slider positions 0 to 8 and back, and keeps the
 * chosen speed in the default shared preferences.
 */
package quabevio.melvovio.audio.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;

public class AudioSpeedHelper
{
    private static final String KEY_AUDIO_SPEED = "KEY_AUDIO_SPEED";

    /**
     * Compares floats exactly, so only the nine listed values match. Any other speed gives 1,
     * which maps back to 0.75, not 1.0; for example 1.1f round-trips to 0.75f.
     */
    public static int speedToProgress( float speed )
    {
        if( speed == 0.5f )
        {
            return 0;
        }
        else if( speed == 0.75f )
        {
            return 1;
        }
        else if( speed == 1.0f )
        {
            return 2;
        }
        else if( speed == 1.25f )
        {
            return 3;
        }
        else if( speed == 1.5f )
        {
            return 4;
        }
        else if( speed == 1.75f )
        {
            return 5;
        }
        else if( speed == 2.0f )
        {
            return 6;
        }
        else if( speed == 2.5f )
        {
            return 7;
        }
        else if( speed == 3.0f )
        {
            return 8;
        }
        return 1;
    }

    /**
     * Positions outside 0 to 8 give normal speed 1.0.
     */
    public static float progressToSpeed( int progress )
    {
        float speed;
        switch (progress)
        {
            case 0:
                speed = 0.5f;
                break;
            case 1:
                speed = 0.75f;
                break;
            case 2:
                speed = 1.0f;
                break;
            case 3:
                speed = 1.25f;
                break;
            case 4:
                speed = 1.5f;
                break;
            case 5:
                speed = 1.75f;
                break;
            case 6:
                speed = 2f;
                break;
            case 7:
                speed = 2.5f;
                break;
            case 8:
                speed = 3.0f;
                break;
            default:
                speed = 1.0f;
        }
        return speed;
    }

    /**
     * The Float is unboxed by putFloat, so a null value throws NullPointerException; apply writes
     * to disk asynchronously.
     */
    public static void set( Float value )
    {
        Context context = QuabeVioApplication.getInstance();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat(KEY_AUDIO_SPEED, value);
        edit.apply();
    }

    /**
     * Returns 1.0 when no speed has been stored yet.
     */
    public static float get()
    {
        Context context = QuabeVioApplication.getInstance();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getFloat(KEY_AUDIO_SPEED, 1.0f);
    }
}
