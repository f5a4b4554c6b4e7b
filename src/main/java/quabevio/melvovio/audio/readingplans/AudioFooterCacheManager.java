/*
 * Keeps a local cache of footer audio clips on disk and hands them out one at a time, in rotation.
 * A background task reads a JSON list of clip URLs from a locale-specific endpoint. It downloads
 * any clip not yet stored, under a hashed file name, and deletes files no longer in the list.
 * get() picks the next file by a position saved in private shared preferences. A shared lock
 * serializes those calls, so concurrent callers do not get the same position.
 */
package quabevio.melvovio.audio.readingplans;

import android.content.Context;
import android.os.AsyncTask;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.util.PlatformTaskExecutor;

import com.melvovio.bible.util.FileSystemUtil;

import core.otFoundation.device.otDevice;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ShapePathAndStringHelpers;
import unnamed.StackLogger;

public class AudioFooterCacheManager
{
    /**
     * Preference key for the rotation position, stored in the preferences file named by filekey.
     */
    private static final String key = "AUDIO_FOOTER_CACHE_POSITION";
    private static final Context context = QuabeVioApplication.getInstance();
    private static final String filekey = "AUDIO_FOOTER_CACHE_POSITION_FILE";
    /**
     * Directory under the app's current root path that holds the cached .wav clips.
     */
    private static final String root = FileSystemUtil.getInstance().getCurrentRootPath() + "/readingplans/audio/footer";
    private static final Executor threadPoolExecutor = PlatformTaskExecutor.get();

    /**
     * Created eagerly when the class loads, and the constructor makes sure the cache directory
     * exists.
     */
    private static final AudioFooterCacheManager ourInstance = new AudioFooterCacheManager();

    private final Object lock = new Object();

    private AudioFooterCacheManager()
    {
        final File file = new File(root);
        if(file.exists() == false) { file.mkdir(); }
    }

    public static String getRoot() { return root; }

    private int getCurrentPosition() { return context.getSharedPreferences(filekey, Context.MODE_PRIVATE).getInt(key, 0); }

    public static AudioFooterCacheManager getInstance() { return ourInstance; }

    /**
     * Uses commit rather than apply, so the new position is written synchronously before get()
     * returns.
     */
    private void incrementSavePosition(final int currentPosition)
    {
        context.getSharedPreferences(filekey, Context.MODE_PRIVATE)
                .edit()
                .putInt(key, currentPosition + 1)
                .commit();
    }

    /**
     * Starts the fetch on the platform executor and returns at once.
     */
    public void downloadAllClips()
    {
        (new DownloadAllClipsTask()).executeOnExecutor(threadPoolExecutor, new Void[1]);
    }


    /**
     * Returns the cached file at the saved position and advances that position for the next call.
     * For example, with 3 files and a saved position of 3, the position wraps to 0, 1 is saved,
     * and the first listed file is returned. With an empty directory, nothing matches and it
     * returns null. File.list() gives no guaranteed order, so "next" follows whatever order the
     * directory listing returns.
     */
    public File get()
    {
        synchronized(lock)
        {
            final File dir = new File(root);
            final String[] files = dir.list();
            int currentPosition = getCurrentPosition();

            // Wraps to the first file when the saved position is past the end, for example after
            // files were removed.
            currentPosition = (currentPosition > Objects.requireNonNull(files).length - 1) ? 0 : currentPosition;
            // Saves the advanced position before picking the file, so it is stored even when the
            // loop finds nothing.
            incrementSavePosition(currentPosition);

            int i = 0;
            for(String file : files)
            {
                if(i++ == currentPosition)
                {
                    return(new File(root + "/" + file));
                }
            }
        }
        return null;
    }

    /**
     * The work happens entirely in doInBackground; the other overrides just call the superclass.
     */
    public static class DownloadAllClipsTask extends AsyncTask<Void, Long, Void>
    {

        @Override
        public void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(Void nothing)
        {
            super.onPostExecute(nothing);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params)
        {
            downloadall();

            return null;
        }

        /**
         * Builds the endpoint from a base address, the default locale with underscores turned into
         * hyphens (en_US becomes en-US), and "/completed".
         */
        private String buildUrl()
        {
            final String base = "https://speech.reader-app.example/api/messages/";
            final String language = Locale.getDefault().toString().replace("_", "-");

            return ShapePathAndStringHelpers.concatThreeStrings(base, language, "/completed");
        }

        /**
         * Skips the fetch when offline. Otherwise it streams the URL into root/<hash>.wav in
         * 4096-byte chunks. On any failure it deletes the partly written file, so a broken clip is
         * not left looking downloaded.
         */
        private void download(final String remoteUrlString)
        {
            File downloadTarget = null;
            try
            {
                if(offLine()) { return; }
                final String name = AudioReadingPlansUtil.getInstance().hashString(remoteUrlString);
                final URL remoteUrl = new URL(remoteUrlString);
                downloadTarget = new File(AudioFooterCacheManager.getRoot() + "/" + name + ".wav");
                try(final DataInputStream dataInputStream = new DataInputStream(remoteUrl.openStream());
                    final FileOutputStream fileOutputStream = new FileOutputStream(downloadTarget))
                {
                    final byte[] buffer = new byte[4096];
                    int length = 0;

                    // The loop stops when read returns -1 at end of stream (or 0).
                    while((length = dataInputStream.read(buffer)) > 0) { fileOutputStream.write(buffer, 0, length); }
                }
            }
            catch(final Throwable throwable)
            {
                if(downloadTarget != null && downloadTarget.exists())
                {
                    downloadTarget.delete();
                }
                throwable.printStackTrace();
            }
        }

        /**
         * Reads the whole response as one string, because the \A delimiter matches only at the
         * start of input. The response must be a JSON object with a "urls" array of strings.
         * Missing clips are fetched, then stale ones removed. Any exception is printed, and the
         * steps after it are skipped.
         */
        private void downloadall()
        {
            try
            {

                final String address = buildUrl();
                final URL url = new URL(address);
                final String result = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next();
                final JSONArray json = new JSONObject(result).getJSONArray("urls");
                final ArrayList<String> list = new ArrayList<>();
                int i = 0;
                while(json.length() > i)
                {
                    list.add(json.getString(i++));
                }

                for(final String temp : list)
                {
                    // A URL whose hashed .wav file already exists is not fetched again.
                    if(downloaded(temp) == null) { download(temp); }
                }

                removeOld(list);
            }
            catch(Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }

        /**
         * Returns the cached file for a URL, or null if it has not been stored yet.
         */
        private File downloaded(final String url)
        {
            final String name = AudioReadingPlansUtil.getInstance().hashString(url);
            final File file = new File(AudioFooterCacheManager.getRoot() + "/" + name + ".wav");
            return((file.exists() == false) ? null : file);
        }

        /**
         * Any device type other than 1 is treated as offline.
         */
        private boolean offLine()
        {
            final int deviceType = otDevice.getInstance().getDeviceType();
            final boolean offline = (deviceType != 1);
            return(offline);
        }

        /**
         * Hashes every current URL, then checks each file in the cache directory. The file's name,
         * minus its extension, is compared case-insensitively against those hashes. Files with no
         * match are deleted by their base name with ".wav" appended.
         */
        private void removeOld(final List<String> list)
        {
            final ArrayList<String> filenames = new ArrayList<>();
            for(final String name : list)
            {
                filenames.add(AudioReadingPlansUtil.getInstance().hashString(name));
            }
            final File parent = new File(AudioFooterCacheManager.getRoot());
            final String[] names = Objects.requireNonNull(parent.list());

            for(final String name : names)
            {
                int i = name.lastIndexOf(".");
                final String check = name.substring(0, i);
                boolean contains = false;
                for(final String compare : filenames)
                {
                    if(compare.equalsIgnoreCase(check))
                    {
                        contains = true;
                        break;
                    }
                }

                if(contains == false)
                {
                    StackLogger.getInstance().printCaller();
                    final File file = new File(AudioFooterCacheManager.getRoot() + "/" + check + ".wav");
                    file.delete();
                }
            }
        }
    }
}
