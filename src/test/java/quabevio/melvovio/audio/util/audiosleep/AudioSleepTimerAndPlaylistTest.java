package quabevio.melvovio.audio.util.audiosleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audioV2.models.MediaItemTag;
import quabevio.melvovio.audioV2.services.MediaPlayerService;
import quabevio.melvovio.fragments.audio.SleepTimerFragment;
import quabevio.melvovio.util.ActivityManager;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;

import unnamed.AudioLocation;
import unnamed.FileEntry2;
import unnamed.ProductModel;

/**
 * The audio sleep timer as the app joins it: the main activity starts AudioSleepController, the
 * sleep-timer screen stores the minutes under SLEEP_TIMER_KEY, the player service reports its
 * state on the audio bus, and once the minutes have passed the controller's SleepTimerEvent makes
 * the service pause its player. The countdown polls the clock once a real second on its own
 * thread, so each check waits for a poll after the clock has been moved on; the controller's
 * package is instrumented so that its System.currentTimeMillis reads Robolectric's clock.
 * Then the player service's way through its playlist: the Listen action's verse-to-track lookup,
 * next/previous verse within the current track, and the start/end/progress reports of plan items.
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
        awaitCountdownStart();
    }

    /** Lets a countdown thread just started take its start time before the clock moves. */
    private static void awaitCountdownStart() throws InterruptedException {
        Thread.sleep(1000);
    }

    /** Moves the clock on and waits long enough for the countdown to poll it at least twice. */
    private boolean stillPlayingAfter(Duration elapsed) throws InterruptedException {
        return !pausedWithin(elapsed, 25);
    }

    /** Moves the clock on and gives the countdown up to ten seconds to stop playback. */
    private boolean pausedAfter(Duration elapsed) throws InterruptedException {
        return pausedWithin(elapsed, 100);
    }

    private boolean pausedWithin(Duration elapsed, int tenthsOfASecond) throws InterruptedException {
        ShadowSystemClock.advanceBy(elapsed);
        for (int i = 0; i < tenthsOfASecond; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            if (!player.getPlayWhenReady()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sleepTimerPausesThePlayerOnceItsMinutesHavePassed() throws Exception {
        setSleepTime(8);
        startPlaying();
        assertTrue(stillPlayingAfter(Duration.ofMinutes(7).plusSeconds(59)));
        assertTrue(pausedAfter(Duration.ofSeconds(1)));
    }

    @Test
    public void aNewChoiceRestartsTheCountdownAndOffCancelsIt() throws Exception {
        startPlaying();
        setSleepTime(15);
        awaitCountdownStart();
        assertTrue(stillPlayingAfter(Duration.ofMinutes(10)));
        // 30 minutes chosen at minute 10 run from then on: neither minute 15 nor minute 30 stops playback.
        setSleepTime(30);
        awaitCountdownStart();
        assertTrue(stillPlayingAfter(Duration.ofMinutes(29).plusSeconds(59)));
        assertTrue(pausedAfter(Duration.ofSeconds(1)));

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
        assertTrue(pausedAfter(Duration.ofSeconds(1)));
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

    private static final long AUDIO_BIBLE = 9301;
    private static final long TEXT_BIBLE = 9001;

    /**
     * An audio Bible as a download leaves it for the library to find: its own data model makes the
     * tables; track 1 holds Genesis 1, track 2 holds Genesis 2 (verse 1 after a 1.5 s intro, a
     * short pause after it).
     */
    private void installAudioBible() {
        File file = new File(QuabeVioApplication.getInstance().getCacheDir(), AUDIO_BIBLE + ".hcAudio");
        ProductModel model = new ProductModel(new FileEntry2(file));
        model.Open(2);
        model.Dispose();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        row(db, "Metadata", "Key", "ProductId", "Value", String.valueOf(AUDIO_BIBLE));
        row(db, "Metadata", "Key", "ResourceTypeFlags", "Value", "audio|bible");
        row(db, "Metadata", "Key", "TextProductIds", "Value", String.valueOf(TEXT_BIBLE));
        row(db, "Tracks", "id", 1, "Title", "Genesis 1", "Location", "gen1");
        row(db, "Tracks", "id", 2, "Title", "Genesis 2", "Location", "gen2");
        row(db, "Verses", "Reference", 1001001, "Start", 0, "Duration", 4000, "Track_id", 1);
        row(db, "Verses", "Reference", 1001002, "Start", 4000, "Duration", 4000, "Track_id", 1);
        row(db, "Verses", "Reference", 1002001, "Start", 1500, "Duration", 3000, "Track_id", 2);
        row(db, "Verses", "Reference", 1002002, "Start", 5000, "Duration", 4000, "Track_id", 2);
        row(db, "Verses", "Reference", 1002003, "Start", 9000, "Duration", 3000, "Track_id", 2);
        db.close();
        otLibrary.getInstance().FileFound(new FileEntry2(file), 0);
    }

    private static void row(SQLiteDatabase db, String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        db.insertOrThrow(table, null, values);
    }

    @Test
    public void listenFindsTheTrackAndTimeOfTheSelectedVerse() {
        installAudioBible();
        AudioLocation location = AudioUtil.INSTANCE.audioLocationForBibleProductIdLocation(TEXT_BIBLE, new otVerseLocation(1, 2, 2));
        assertEquals(AUDIO_BIBLE, location.productId);
        assertEquals(2, location.track);
        assertEquals(5000, location.timeOffset);
        // A verse the recording lacks, or a text the audio is not linked to, has no Listen action.
        assertNull(AudioUtil.INSTANCE.audioLocationForBibleProductIdLocation(TEXT_BIBLE, new otVerseLocation(1, 3, 1)));
        assertNull(AudioUtil.INSTANCE.audioLocationForBibleProductIdLocation(9002L, new otVerseLocation(1, 2, 2)));
    }

    /** Next and previous verse step through the verses of the track the player has moved to. */
    @Test
    public void verseStepsFollowTheVersesOfTheCurrentTrack() {
        installAudioBible();
        Bundle extras = new Bundle();
        extras.putLong("ProductId", AUDIO_BIBLE);
        extras.putLong("trackNum", 2);
        service.onMediaItemTransition(new MediaItem.Builder()
                .setMediaMetadata(new MediaMetadata.Builder().setExtras(extras).build()).build(),
                Player.MEDIA_ITEM_TRANSITION_REASON_AUTO);

        assertEquals(1500, stepFrom(0, true));     // the intro: forward goes to verse 1
        assertEquals(5000, stepFrom(1500, true));
        assertEquals(9000, stepFrom(5000, true));
        assertEquals(9000, stepFrom(9000, true));  // last verse, nothing queued after it
        assertEquals(5000, stepFrom(6200, false)); // more than a second in: back to the verse start
        assertEquals(1500, stepFrom(5400, false)); // within its first second: the verse before
        assertEquals(1500, stepFrom(4700, false)); // the pause after verse 1 belongs to verse 1
        assertEquals(0, stepFrom(1500, false));    // verse 1 goes back to the track start
        assertEquals(0, stepFrom(800, false));
        // After the last verse (12000) back steps to its end, then to its start; forward stays put.
        assertEquals(12000, stepFrom(12500, false));
        assertEquals(9000, stepFrom(12000, false));
        assertEquals(12000, stepFrom(12000, true));
    }

    private long stepFrom(long position, boolean forward) {
        player.seekTo(position);
        if (forward) {
            service.versifiedFwd();
        } else {
            service.versifiedRwd();
        }
        return player.getCurrentPosition();
    }

    /** A plan playlist item as DailyReadingRepo builds it: its tag reports start, end and position. */
    private static MediaItem planItem(String name, List<String> log) {
        MediaItemTag tag = new MediaItemTag(
                () -> { log.add("start " + name); return null; },
                () -> { log.add("end " + name); return null; },
                position -> { log.add(name + " at " + position); return null; });
        return new MediaItem.Builder().setTag(tag).setUri("").build();
    }

    /** The service starts and ends each plan item once as the player moves through the playlist. */
    @Test
    public void planItemsAreStartedEndedAndTrackedOnceEachAsPlaybackMovesOn() {
        List<String> log = new ArrayList<>();
        MediaItem header = planItem("header", log);
        MediaItem clip = planItem("clip", log);
        service.onMediaItemTransition(header, Player.MEDIA_ITEM_TRANSITION_REASON_AUTO);
        service.onMediaItemTransition(clip, Player.MEDIA_ITEM_TRANSITION_REASON_AUTO);
        service.onMediaItemTransition(clip, Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT);
        // A newly loaded playlist neither ends the playing item nor starts its own first one.
        service.onMediaItemTransition(planItem("next day", log), Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED);
        player.seekTo(700);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        service.onPlaybackStateChanged(Player.STATE_ENDED);
        service.onPlaybackStateChanged(Player.STATE_ENDED);
        assertEquals(Arrays.asList("start header", "end header", "start clip", "clip at 700", "end clip"), log);
    }
}
