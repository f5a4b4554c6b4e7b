/*
 * Clears the reading-plan audio cache folder once per app data, tracked by a boolean preference,
 * and turns strings into uppercase hex MD5 digests used as cache file names.
 */
package quabevio.melvovio.audio.readingplans;

import android.content.Context;
import android.content.SharedPreferences;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;

import com.google.android.gms.common.util.Hex;
import com.melvovio.bible.util.FileSystemUtil;

import java.io.File;
import java.security.MessageDigest;

public class AudioReadingPlansUtil
{
    private static final AudioReadingPlansUtil ourInstance = new AudioReadingPlansUtil();

    private static final Context context = QuabeVioApplication.getInstance();

    private static final String key = "AUDIO_FORCE_RESET";
    private static final String filekey = "AUDIO_FORCE_RESET_FILE";
    /**
     * Must match the root in AudioHeaderCacheManager, or the reset would delete a different
     * folder.
     */
    private static final String root = FileSystemUtil.getInstance().getCurrentRootPath() + "/readingplans/audio";

    public static AudioReadingPlansUtil getInstance()
    {
        return ourInstance;
    }

    private AudioReadingPlansUtil()
    {
    }

    public void checkAndDeleteAudioCaches()
    {
        SharedPreferences prefs = context.getSharedPreferences(filekey, Context.MODE_PRIVATE);
        // The flag defaults to true when unset, so the first call on fresh data deletes the cache;
        // commit writes false synchronously before the delete runs.
        if( prefs.getBoolean(key,true) == true )
        {
            prefs.edit().putBoolean( key, false ).commit();
            File audioCache = new File(root);
            if(audioCache != null && audioCache.exists())
                FileSystemUtil.getInstance().deleteDirectory(audioCache);
        }
    }

    /**
     * Returns 32 hex characters for an MD5 digest; the input's bytes use the platform default
     * charset. If hashing fails, the bytes of the literal in the code are hex-encoded instead and
     * the error is logged.
     */
    public  String hashString(String input)
    {
        byte[] hash = "NULL".getBytes();
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            hash = md.digest();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            CrashlyticsDelegate.Companion.logException(e);
        }
        return Hex.bytesToStringUppercase(hash);
    }


}
