package quabevio.melvovio.audio.util.audiosleep;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audioV2.services.MediaPlayerService;
import quabevio.melvovio.fragments.audio.SleepTimerFragment;
import quabevio.melvovio.util.ActivityManager;

/**
 * The audio sleep timer as the app joins it: the main activity starts AudioSleepController, the
 * sleep-timer screen stores the minutes under SLEEP_TIMER_KEY, the player service reports its
 * state on the audio bus, and once the minutes have passed the controller's SleepTimerEvent makes
 * the service pause its player. The countdown polls the clock once a real second on its own
 * thread, so each check waits for a poll after the clock has been moved on; the controller's
 * package is instrumented so that its System.currentTimeMillis reads Robolectric's clock.
 */
@RunWith(AndroidJUnit4.class)
@Config(instrumentedPackages = "quabevio.melvovio.audio.util.audiosleep")
public class AudioSleepTimerAndPlaylistTest {
    private MediaPlayerService service;
    private ExoPlayer player;
    private AudioSleepController controller;

    @Before
    public void setUp() throws Exception {
        // QuabeVioMainActivity registers itself and starts the controller in onCreate.
        new ActivityManager(Robolectric.buildActivity(QuabeVioMainActivity.class).get());
        controller = AudioSleepController.getInstance();
        service = Robolectric.buildService(MediaPlayerService.class).create().get();
        player = ((MediaPlayerService.MediaPlayerServiceBinder) service.onBind(
                new Intent(QuabeVioApplication.getInstance(), MediaPlayerService.class))).getPlayer();
    }

    @After
    public void tearDown() throws Exception {
        controller.onStop();
        EventBusAudio.getDefault().unregister(controller);
        Field instance = AudioSleepController.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        service.onDestroy();
    }

    private void setSleepTime(int minutes) {
        PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance()).edit()
                .putInt(SleepTimerFragment.SLEEP_TIMER_KEY, minutes).apply();
    }

    /** The user presses play: the player reaches READY with playWhenReady set and the service reports it. */
    private void startPlaying() throws InterruptedException {
        player.play();
        service.onPlaybackStateChanged(Player.STATE_READY);
        // Let the countdown thread take its start time before the clock moves.
        Thread.sleep(500);
    }

    /** Moves the clock on and waits long enough for the countdown to poll it at least once. */
    private boolean stillPlayingAfter(Duration elapsed) throws InterruptedException {
        ShadowSystemClock.advanceBy(elapsed);
        for (int i = 0; i < 25; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            if (!player.getPlayWhenReady()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void sleepTimerPausesThePlayerOnceItsMinutesHavePassed() throws Exception {
        setSleepTime(8);
        startPlaying();
        assertTrue(stillPlayingAfter(Duration.ofMinutes(7).plusSeconds(59)));
        assertFalse(stillPlayingAfter(Duration.ofSeconds(1)));
    }

    @Test
    public void aNewChoiceRestartsTheCountdownAndOffCancelsIt() throws Exception {
        startPlaying();
        setSleepTime(15);
        assertTrue(stillPlayingAfter(Duration.ofMinutes(10)));
        // 30 minutes chosen at minute 10 run from then on: neither minute 15 nor minute 30 stops playback.
        setSleepTime(30);
        assertTrue(stillPlayingAfter(Duration.ofMinutes(29).plusSeconds(59)));
        assertFalse(stillPlayingAfter(Duration.ofSeconds(1)));

        player.play();
        setSleepTime(8);
        setSleepTime(SleepTimerFragment.TIME_OFF);
        assertTrue(stillPlayingAfter(Duration.ofMinutes(61)));
    }

    @Test
    public void pausingStopsTheCountdownAndPlayingAgainStartsItAfresh() throws Exception {
        setSleepTime(8);
        startPlaying();
        assertTrue(stillPlayingAfter(Duration.ofMinutes(5)));
        player.pause();
        service.onPlaybackStateChanged(Player.STATE_READY);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        startPlaying();
        assertTrue(stillPlayingAfter(Duration.ofMinutes(7).plusSeconds(59)));
        assertFalse(stillPlayingAfter(Duration.ofSeconds(1)));
    }

    @Test
    public void endOfChapterHoldsPlaybackWhenTheNextTrackBegins() throws Exception {
        setSleepTime(SleepTimerFragment.TIME_END_OF_CHAPTER);
        startPlaying();
        // No countdown runs in this mode.
        assertTrue(stillPlayingAfter(Duration.ofMinutes(61)));
        service.onMediaItemTransition(null, Player.MEDIA_ITEM_TRANSITION_REASON_AUTO);
        assertFalse(player.getPlayWhenReady());

        // With the timer off, the next track plays on.
        setSleepTime(SleepTimerFragment.TIME_OFF);
        service.onMediaItemTransition(null, Player.MEDIA_ITEM_TRANSITION_REASON_AUTO);
        assertTrue(player.getPlayWhenReady());
    }
}
