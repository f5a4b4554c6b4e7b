/*
 * One holder type that serves two unrelated callbacks. As a listener event, it reports a position
 * discontinuity to an analytics listener. As a no-argument action, it counts the words between two
 * book locations and passes that count with the stored value to the web text view manager. What
 * the shared fields hold depends on the constructor used, so each instance must be invoked only
 * through the method matching its constructor, or the casts throw.
 */
package unnamed;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet;

import core.otBook.location.otEPubWordLocation;
import core.otReader.webTextView.otWebTextViewManager;

public final class PlaybackEventInvoker implements ListenerSet.Event, VoidAction {
    public final Object source;
    public final int value;
    public final Object first;
    public final Object second;

    public PlaybackEventInvoker(AnalyticsListener.EventTime eventTime, Player.PositionInfo positionInfo, Player.PositionInfo positionInfo2, int value) {
        this.source = eventTime;
        this.value = value;
        this.first = positionInfo;
        this.second = positionInfo2;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public void invoke(Object listener) {
        AnalyticsListener analyticsListener = (AnalyticsListener) listener;
        AnalyticsListener.EventTime eventTime = (AnalyticsListener.EventTime) this.source;
        analyticsListener.onPositionDiscontinuity(eventTime, this.value);
        analyticsListener.onPositionDiscontinuity(eventTime, (Player.PositionInfo) this.first, (Player.PositionInfo) this.second, this.value);
    }

    public PlaybackEventInvoker(Book book, otEPubWordLocation location, otEPubWordLocation location2, int value) {
        this.source = book;
        this.first = location;
        this.second = location2;
        this.value = value;
    }

    @Override
    public void invoke() {
        Book book = (Book) this.source;
        BlockRepository documentIndex = book == null ? null : book.getDocumentIndex();
        if (documentIndex != null) {
            long wordCountBetween = documentIndex.wordCountBetween((otEPubWordLocation) this.first, (otEPubWordLocation) this.second);
            // The stored value travels alongside the word count between the first and second
            // locations.
            otWebTextViewManager.Instance().NotifyApproximateWordsPerScreen(this.value, wordCountBetween);
        }
    }

}
