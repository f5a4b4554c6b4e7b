/*
 * Wraps one analytics event as a ListenerSet.Event. The constructor stores an event time, media
 * metadata and a selector. When the set later calls invoke for each registered listener, it casts
 * that listener to AnalyticsListener and passes it, with the stored values, to one of two static
 * DefaultAnalyticsCollector methods.
 */
package unnamed;

import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet;

public final class AnalyticsEventDispatcher implements ListenerSet.Event {
    public final int eventType;
    public final AnalyticsListener.EventTime eventTime;
    public final MediaMetadata metadata;

    public AnalyticsEventDispatcher(AnalyticsListener.EventTime eventTime, MediaMetadata metadata, int i) {
        this.eventType = i;
        this.eventTime = eventTime;
        this.metadata = metadata;
    }

    @Override
    public final void invoke(Object obj) {
        int i = this.eventType;
        AnalyticsListener analyticsListener = (AnalyticsListener) obj;
        // Selector 0 goes to k; every other value, not only 1, falls through to b0.
        switch (i) {
            case 0:
                DefaultAnalyticsCollector.k(this.eventTime, this.metadata, analyticsListener);
                return;
            default:
                DefaultAnalyticsCollector.b0(this.eventTime, this.metadata, analyticsListener);
                return;
        }
    }
}
