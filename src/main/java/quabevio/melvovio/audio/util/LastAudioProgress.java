/*
 * Static helpers storing per-product playback progress in the LastAudioProgress preferences file:
 * the position under the bare product id, and the percent and book name under formatted keys such
 * as product_id_42_percent. Each write uses commit, which saves synchronously on the calling
 * thread.
 */
package quabevio.melvovio.audio.util;

import android.content.Context;

import java.util.Locale;

public class LastAudioProgress {

    private static final String fileName = "LastAudioProgress";

    public static void setProgressBookName(Context context, long product_id, String progress_book_name) {
        String key = createBookNameKey(product_id);
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, progress_book_name).commit();
    }

    public static void setProgress(Context context, long product_id, long progress) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putLong(String.valueOf(product_id), progress).commit();
    }

    public static void setProgressPercent(Context context, long product_id, float percent) {
        String key = createPercentKey(product_id);
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putFloat(key, percent).commit();
    }


    /**
     * Missing values read as 0 for the position, an empty string for the book name and 0f for the
     * percent.
     */
    public static long getProgress(Context context, long product_id) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(String.valueOf(product_id), 0);
    }

    public static String getProgressBookName(Context context, long product_id) {
        String key = createBookNameKey(product_id);
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static float getProgressPercent(Context context, long product_id) {
        String key = createPercentKey(product_id);
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getFloat(key, 0f);
    }

    /**
     * The position key has no prefix, so it cannot collide with the percent or book name key of
     * any product.
     */
    private static String createPercentKey(long product_id) {
        return String.format(Locale.getDefault(), "product_id_%d_percent", product_id);
    }

    private static String createBookNameKey(long product_id) {
        return String.format(Locale.getDefault(), "product_id_%d_book_name", product_id);
    }
}
