/*
 * Singleton that turns a sleep-timer minute setting in the default shared preferences into a
 * background countdown, and posts a SleepTimerEvent once that many minutes of playback have
 * passed. Player state events from the audio event bus start the countdown when playback turns
 * ready with playWhenReady set, and cancel it when playback pauses while ready. A change to the
 * preference stops any running countdown and starts a fresh one if playing. The value field is
 * written on callbacks and read once a second by the worker loop.
 */
package quabevio.melvovio.audio.util.audiosleep;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.events.PlayerStateChanged;
import quabevio.melvovio.audio.events.SleepTimerEvent;
import quabevio.melvovio.util.ActivityManager;

import com.google.android.exoplayer2.Player;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;

public class AudioSleepController implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private int value;
    private boolean playing = false;

    private static AudioSleepController ourInstance;
    /**
     * Creates the instance on first call; the constructor needs QuabeVioApplication.getInstance()
     * to be available, and it registers the preference listener and the bus subscription.
     */
    public static AudioSleepController getInstance() {
        if (ourInstance == null)
            ourInstance = new AudioSleepController();
        return ourInstance;
    }
    private AudioSleepController()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance());
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Defaults to 0 when the key is absent; onPlay treats 0 and -1 as no timer.
        value = prefs.getInt("SLEEP_TIMER_KEY", 0);
        EventBusAudio.getDefault().register(this);
    }

    private AudioSleepTask task;
    /**
     * Each task loops until cancelled, so it runs on this cached pool rather than on AsyncTask's
     * default serial executor, where it would block later tasks.
     */
    static Executor threadPoolExecutor = Executors.newCachedThreadPool();
    public class AudioSleepTask extends AsyncTask<Void, Boolean, Void> {
        /**
         * Time the countdown began; reset to 0 after firing, so each task posts at most once
         * unless start() is called again.
         */
        private long start;
        @Override
        public Void doInBackground(Void... voids) {

            Thread.currentThread().setName(this.getClass().getName() +" id="+Thread.currentThread().getId());
            start = System.currentTimeMillis();
            // Checks for cancellation both before and after the sleep, so a cancel(true) that
            // interrupts the sleep exits without firing. Example: value 15 gives 900000 ms, and
            // the event fires on the first one-second tick at or after 15 minutes.
            while (true) {
                if (isCancelled()) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {}
                if (isCancelled()) {
                    break;
                }

                // The minute value is read fresh on each tick, so changing it while the task runs
                // moves the deadline.
                if (start != 0 && System.currentTimeMillis() - start >= getTimerValue(AudioSleepController.this)*60000L) {
                    start = 0;
                    publishProgress(true);
                }

            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

        }

        @Override
        public void onProgressUpdate(Boolean... values) {
            // Runs on the UI thread; if the main activity is absent the expiry is dropped, because
            // start is already 0.
            if (values[0]) {
                if( ActivityManager.Instance().GetAsQuabeVioMainActivity() != null )
                {
                    EventBusAudio.getDefault().post(new SleepTimerEvent(true));
                }

            }
        }

        public void start() {
            start = System.currentTimeMillis();
        }

        /**
         * cancel(true) interrupts the sleeping worker thread so the loop ends promptly.
         */
        public void stop() {
            cancel(true);
        }
    }

    public static int getTimerValue(AudioSleepController audioSleepController) {
        return audioSleepController.value;
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the listed minute values start a task here; any other value, such as 20, leaves no
        // timer running.
        if ("SLEEP_TIMER_KEY".equals(key)) {
            value = sharedPreferences.getInt(key, 0);
            if (task !=null) {
                task.stop();
                task = null;
            }
            if (value == 8 || value == 15 || value == 30 || value == 45 || value == 60 ) {
                if (playing) {
                    task = new AudioSleepTask();
                    task.executeOnExecutor(threadPoolExecutor, (Void) null);
                }
            }
        }
    }

    @Subscribe
    public void onEvent(PlayerStateChanged playerStateChanged) {
        // Both branches require STATE_READY, so buffering or ended states neither start nor stop
        // the countdown.
        if (playerStateChanged.playWhenReady && playerStateChanged.playbackState == Player.STATE_READY) {
            onPlay();
        }
        if (!playerStateChanged.playWhenReady && playerStateChanged.playbackState == Player.STATE_READY) {
            onStop();
        }

    }

    public void onStop() {
        if (playing) {
            playing = false;
            if (task != null) {
                task.stop();
                task = null;
            }
        }
    }

    /**
     * Acts only on the change from not playing to playing, so repeated ready events do not restart
     * the countdown; any value other than 0 or -1 starts a task.
     */
    public void onPlay() {
        if (!playing) {
            playing = true;
            if (value == 0 || value == -1) {
                return;
            }
            if (task != null) {
                task.stop();
                task = null;
            }

            task = new AudioSleepTask();
            task.executeOnExecutor(threadPoolExecutor, (Void) null);
        }
    }
}
