/*
 * Keeps reading-plan audio on disk as .wav files under a readingplans/audio folder of the app's
 * root path, one folder per plan object id and one subfolder per day number, with the uppercase
 * MD5 hex of the request URL as the file name. get first checks for an existing file with
 * downloaded and otherwise calls download, which creates the folders, streams the URL into the
 * file and checks again. The shared lock serializes every get, so two callers never write the same
 * file at once. DownloadNextSeventDaysTask runs on the platform executor and calls get for each
 * assignment of the pending days, building each URL from the default locale and a verse range.
 * removeCacheFor drops a whole plan folder.
 */
package quabevio.melvovio.audio.readingplans;

import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.util.PlatformTaskExecutor;

import com.melvovio.bible.util.FileSystemUtil;

import core.otFoundation.device.otDevice;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executor;

import unnamed.BibleVerseStore;
import unnamed.DatabaseConnection;
import unnamed.MultiCallRunnable;
import unnamed.ObjectList2;
import unnamed.DailyReadingAssignment;
import unnamed.TemplateDay;
import unnamed.SharedMarker;
import unnamed.ReadingTemplate;
import unnamed.ReadingPlanRecord;
import unnamed.ShapePathAndStringHelpers;
import unnamed.StateMarker;
import unnamed.VerseAssignment;

public class AudioHeaderCacheManager
{
    // Must be initialized before the singleton, whose constructor uses it.
    private static final String root = FileSystemUtil.getInstance().getCurrentRootPath() + "/readingplans/audio";

    /**
     * The constructor makes the root folder with mkdir, which creates only the last path level, so
     * it succeeds only when the parent folder already exists.
     */
    private static final AudioHeaderCacheManager ourInstance = new AudioHeaderCacheManager();

    private static final Executor threadPoolExecutor = PlatformTaskExecutor.get();

    public static class DownloadNextSeventDaysTask extends AsyncTask<Void, Long, Void>
    {
        long planId;
        /**
         * Audio product id passed to AudioUtil.GetAudioBook in buildPath to open the verse store
         * used to size chapters.
         */
        long audioproduct;
        /**
         * Wait posts mWaitRunnable to the main looper and then blocks this worker thread on the
         * condition until it is opened; close re-arms it for the next wait.
         */
        private final ConditionVariable mWaitCondition = new ConditionVariable( false );
        private final Handler mHandler = new Handler( Looper.getMainLooper() );
        private final Runnable mWaitRunnable = new MultiCallRunnable( mWaitCondition, 7 );


        public DownloadNextSeventDaysTask( long planId, long audioProducts)
        {
            this.planId = planId;
            audioproduct = audioProducts;
        }

        @Override
        public Void doInBackground(Void... params)
        {
            // The day list from the template is taken as ordered, and the first pass starts from
            // the position of the plan's next reading day within it.
            ReadingPlanRecord model = ReadingPlanRecord.load(planId);
            StateMarker next = model.findNextReadingDay();
            ObjectList2 dates = ((ReadingTemplate)model.getTemplate()).getDayNumberIds();
            {
                // If no day matches the next day's number, index ends at the list size and the
                // first pass fetches nothing.
                int index = 0;
                for(StateMarker marker : (ArrayList<StateMarker>)dates.items)
                {
                    if( ((TemplateDay)marker).getDayNumber() == ((TemplateDay)next).getDayNumber() )
                        break;
                    index++;
                }
                // Each completed day moves end out by one, so this pass fetches up to seven
                // uncompleted days. For example, index 3 with day 4 completed gives end 11 and
                // fetches indices 3 and 5 to 10.
                int end = index + 7;
                for(int i = index; i < end && i < dates.items.size(); i++)
                {
                    TemplateDay day = (TemplateDay)dates.get(i);
                    if(day.isCompleted(planId))
                    {
                        end++;
                    }
                    else
                    {
                        for(SharedMarker assignment : (ArrayList<SharedMarker>)day.getAssignments().items)
                        {
                            String url = BuildUrl(assignment);
                            AudioHeaderCacheManager.getInstance().get(url, model, day);
                        }
                    }
                }
            }
            // Second pass over every day from the start, stopped as soon as the device reports
            // charging; days fetched above are found by get's existence check and are not
            // downloaded again.
            for(int i = 0; i < dates.items.size() && !otDevice.getInstance().isCharging(); i++)
            {
                TemplateDay day = (TemplateDay)dates.get(i);
                if(day.isCompleted(planId))
                {
                }
                else
                {
                    for(SharedMarker assignment : (ArrayList<SharedMarker>)day.getAssignments().items)
                    {
                        String url = BuildUrl(assignment);
                        AudioHeaderCacheManager.getInstance().get(url, model, day);
                    }
                    // Pauses after each uncompleted day, not after completed ones.
                    Wait( 100L );
                }
            }
            return null;
        }

        /**
         * The locale separator is swapped for a dash, so en_US becomes en-US, followed by the
         * verse path from buildPath.
         */
        private String BuildUrl(SharedMarker assignment)
        {
            StringBuilder url = new StringBuilder();
            url.append("https://speech.reader.example/api/nowreading/");
            url.append(Locale.getDefault().toString().replace("_","-"));
            url.append("/");
            url.append(buildPath(assignment));
            return url.toString();
        }

        /**
         * Must be called only off the main thread: the runnable is posted to the main looper, so
         * blocking that thread would keep it from ever running.
         */
        private void Wait( long delayInMilliseconds )
        {
            mHandler.postDelayed( mWaitRunnable, delayInMilliseconds );
            mWaitCondition.block();
            mWaitCondition.close();
        }

        @Override
        public void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(Long... values)
        {
            super.onProgressUpdate(values);
        }

        /**
         * Yields either a whole-chapter form book.chapter/book.chapter or a full form
         * book.chapter.verse/book.chapter.verse, using the verse store of the audio product.
         */
        private String buildPath(SharedMarker objRef)
        {
            DatabaseConnection db = (DatabaseConnection) AudioUtil.INSTANCE.GetAudioBook(audioproduct);

            BibleVerseStore verses = new BibleVerseStore(db);
            DailyReadingAssignment assignment = (DailyReadingAssignment) objRef;
            VerseAssignment start = assignment.getStartLocationHandle();
            VerseAssignment end = assignment.getEndLocationHandle();
            int startBook = (int)start.getBook();
            int startChapter = (int)start.getChapter();
            int startVerse = (int)start.getVerse();
            int bookEnd = (int)end.getBook();
            int endChapter = (int)end.getChapter();
            int endVerse = (int)end.getVerse();
            // Always evaluates to 1, the first verse number.
            int max = Math.max(1, 0);
            // For example, start 43.3.1 and end 43.3.36 in a store that counts 36 verses in that
            // chapter gives 43.3/43.3.
            if(startVerse == max && endVerse == verses.getVerseCount(bookEnd, endChapter))
                return startBook + "." + startChapter + "/" + bookEnd + "." + endChapter;
            else
            {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(startBook);
                sb2.append('.');
                sb2.append(startChapter == 0 ? 0 : startChapter);
                sb2.append('.');
                sb2.append(startVerse == 0 ? 0 : startVerse);
                sb2.append('/');
                StringBuilder sb3 = sb2;
                sb3.append(bookEnd);
                sb3.append('.');
                // An end chapter of 0 is replaced by the value getFirstVerse returns for the end
                // book.
                if (endChapter == 0)
                {
                    sb3.append(verses.getFirstVerse(bookEnd));
                } else
                {
                    sb3.append(endChapter);
                }
                sb3.append('.');
                // An end verse of 0 is replaced by the verse count for the end book and the
                // endChapter value as read.
                if (endVerse == 0)
                {
                    StringBuilder stringbuilder = sb3;
                    stringbuilder.append(verses.getVerseCount(bookEnd, endChapter));
                } else
                {
                    StringBuilder stringbuilder = sb3;
                    stringbuilder.append(endVerse);
                }
                return sb3.toString();
            }
        }
    }

    public static AudioHeaderCacheManager getInstance()
    {
        return ourInstance;
    }

    /**
     * Guards the check-then-download sequence in get; a slow download blocks every other get until
     * it ends.
     */
    private final Object lock = new Object();

    private AudioHeaderCacheManager()
    {
        File file = new File(root);
        if(!file.exists())
            file.mkdir();
    }

    /**
     * Reports offline whenever the device type is anything other than 1; download then skips the
     * network.
     */
    private boolean offLine()
    {
        return otDevice.getInstance().getDeviceType() != 1;
    }

    /**
     * Returns the cached file, or the newly downloaded one, or null when the download failed or
     * was skipped as offline.
     */
    public File get(String uri, ReadingPlanRecord planId, StateMarker day)
    {
        synchronized (lock)
        {
            File localFile = downloaded(uri, planId, day);
            if (localFile != null)
                return localFile;
            localFile = download(uri, planId, day);
            return localFile;
        }
    }

    /**
     * The Void array is ignored by doInBackground.
     */
    public void downloadNextSevenDays(long plan, long audioborms)
    {
        new DownloadNextSeventDaysTask(plan, audioborms).executeOnExecutor(threadPoolExecutor, new Void[1]);
    }

    private File download(String uri, ReadingPlanRecord planId, StateMarker day)
    {
        File newFile = null;
        try
        {
            if (!offLine())
            {
                // Must come before the FileOutputStream, which does not create missing folders.
                createPath(planId, day);
                URL url = new URL(uri);
                InputStream is = url.openStream();
                try
                {
                DataInputStream dis = new DataInputStream(is);
                byte[] buffer = new byte[4096];
                int length;

                // Must name the file exactly as downloaded does, or get would never find a
                // finished download.
                String md5FileId =  AudioReadingPlansUtil.getInstance().hashString(uri);

                newFile = new File(root + "/" + planId.GetObjectId() + "/" + ((TemplateDay) day).getDayNumber() + "/" + md5FileId + ".wav");
                FileOutputStream fos = new FileOutputStream(newFile);
                try
                {
                while ((length = dis.read(buffer))>0)
                {
                    fos.write(buffer, 0, length);
                }
                }
                finally
                {
                    fos.close();
                }
                }
                finally
                {
                    is.close();
                }
            }
        } catch (Throwable e)
        {
            // Any failure removes the partly written file, so a later downloaded check cannot
            // mistake it for a complete one.
            if(newFile != null && newFile.exists())
                newFile.delete();
            e.printStackTrace();
            return null;
        }
        // Returns the file only if it now exists, so the offline path yields null unless it was
        // already cached.
        return downloaded(uri, planId, day);
    }

    /**
     * Builds the same root/planId/dayNumber/hash.wav path as download and returns it only when it
     * exists.
     */
    private File downloaded(String uri, ReadingPlanRecord planId, StateMarker day)
    {
        String md5FileId =  AudioReadingPlansUtil.getInstance().hashString(uri);
        File newFile = new File(root + "/" + planId.GetObjectId() + "/" + ((TemplateDay) day).getDayNumber() + "/" + md5FileId + ".wav");
        if(newFile.exists())
            return newFile;
        return null;
    }

    /**
     * mkdir creates one level at a time, so the plan folder must be made before the day folder
     * inside it.
     */
    private void createPath(ReadingPlanRecord planId, StateMarker day)
    {
        File rootDir = new File(root + "/" + planId.GetObjectId());
        if(!rootDir.exists())
            rootDir.mkdir();
        rootDir = new File( ShapePathAndStringHelpers.newBuilderTwoStrings(root, "/").append(planId.GetObjectId()).append("/").append(((TemplateDay) day).getDayNumber()).toString() );
        if(!rootDir.exists())
            rootDir.mkdir();
    }

    /**
     * After this, the next get for that plan downloads again.
     */
    public void removeCacheFor(ReadingPlanRecord model)
    {
        File file = new File(root + "/" + model.GetObjectId());
        if(file.exists())
            FileSystemUtil.getInstance().deleteDirectory(file);
    }
}
