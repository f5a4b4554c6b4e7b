/*
 * Carries one media load event to ListenerSet listeners: the event time and load data are captured
 * at construction, and invoke passes them with each listener to one of two static collector
 * methods.
 */
package unnamed;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.util.ListenerSet;

public final class AnalyticsMediaLoadEvent implements ListenerSet.Event {
    public final int kind;
    public final AnalyticsListener.EventTime eventTime;
    public final MediaLoadData mediaLoadData;

    public AnalyticsMediaLoadEvent(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData, int i) {
        this.kind = i;
        this.eventTime = eventTime;
        this.mediaLoadData = mediaLoadData;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        int i = this.kind;
        AnalyticsListener.EventTime eventTime = this.eventTime;
        MediaLoadData mediaLoadData = this.mediaLoadData;
        // Every object the set delivers must be an AnalyticsListener, or this cast throws
        // ClassCastException.
        AnalyticsListener analyticsListener = (AnalyticsListener) obj;
        // Only kind 0 takes the first method; any other value, not only 1, takes the second.
        switch (i) {
            case 0:
                DefaultAnalyticsCollector.q(eventTime, mediaLoadData, analyticsListener);
                break;
            default:
                DefaultAnalyticsCollector.E(eventTime, mediaLoadData, analyticsListener);
                break;
        }
    }
}
