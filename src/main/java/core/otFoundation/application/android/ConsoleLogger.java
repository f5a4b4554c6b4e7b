/*
 * Static wrappers over android.util.Log that write a tagged message at error, warning, debug or
 * info level; the error and warning forms can also attach an exception, whose stack trace Log
 * includes.
 */
package core.otFoundation.application.android;

import android.util.Log;

public final class ConsoleLogger
{
    public static void loge(String tag, String message)
    {
        Log.e(tag, message);
    }

    public static void logw(String tag, String message)
    {
        Log.w(tag, message);
    }

    public static void loge(String tag, String message, Exception e)
    {
        Log.e(tag, message, e);
    }

    public static void logw(String tag, String message, Exception e)
    {
        Log.w(tag, message, e);
    }

    public static void logd(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void logi(String tag, String message)
    {
        Log.i(tag, message);
    }
}
