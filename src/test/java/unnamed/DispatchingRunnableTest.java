/*
 * Runs DispatchingRunnable with case 28 against a server-side ad insertion source that wraps a
 * one-period content source. It checks that the ad playback states passed in make the wrapper
 * publish a timeline. The caller given to prepareSource collects every timeline the wrapper
 * reports, so the list size counts how many were published.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import androidx.test.ext.junit.runners.AndroidJUnit4;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.ServerSideAdInsertionMediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.common.collect.ImmutableMap;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The library steps that DispatchingRunnable runs by case number. */
@RunWith(AndroidJUnit4.class)
public class DispatchingRunnableTest {

    /** Content that publishes one timeline as soon as it is prepared. */
    static class Content extends BaseMediaSource {
        /**
         * One period of unset duration, seekable and not dynamic; that period's uid keys the ad
         * state map below.
         */
        final Timeline timeline = new SinglePeriodTimeline(C.TIME_UNSET, true, false, false, null, MediaItem.EMPTY);
        @Override public MediaItem getMediaItem() { return MediaItem.EMPTY; }
        /**
         * Publishes the timeline as soon as preparation starts, so the wrapper holds the content
         * timeline before any ad state arrives.
         */
        @Override protected void prepareSourceInternal(TransferListener listener) { refreshSourceInfo(timeline); }
        @Override public void maybeThrowSourceInfoRefreshError() { }
        /**
         * No period is ever created, since the test looks only at timelines.
         */
        @Override public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startUs) { throw new UnsupportedOperationException(); }
        @Override public void releasePeriod(MediaPeriod period) { }
        @Override protected void releaseSourceInternal() { }
    }

    @Test
    public void adPlaybackStatesPublishTheContentWithTheirAds() {
        Content content = new Content();
        ServerSideAdInsertionMediaSource source = new ServerSideAdInsertionMediaSource(content, null);
        List<Timeline> published = new ArrayList<>();
        // Every published timeline is recorded; a null transfer listener and PlayerId.UNSET are
        // enough here.
        source.prepareSource((s, timeline) -> published.add(timeline), null, PlayerId.UNSET);
        // With no ad states yet, the content's timeline is not published on.
        Object uid = content.timeline.getUidOfPeriod(0);
        // The map ties the content period's uid to an ad state with no ad groups. run() is called
        // directly, so anything it publishes is already recorded by the next line.
        new DispatchingRunnable(source, ImmutableMap.of(uid, new AdPlaybackState(uid)), 28).run();
        assertEquals(1, published.size());
        // Exactly one timeline comes out, and it keeps the content's period uid.
        assertEquals(uid, published.get(0).getUidOfPeriod(0));
    }
}
