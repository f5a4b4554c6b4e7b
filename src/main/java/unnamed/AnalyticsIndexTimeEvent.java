/*
 * Wraps an analytics event time, a window index and a millisecond time so a listener set can
 * deliver them later. invoke casts each listener to AnalyticsListener and forwards the three
 * stored values to one of two static collector methods, chosen by the constructor that built the
 * event.
 */
package unnamed;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet;

public final class AnalyticsIndexTimeEvent implements ListenerSet.Event {
    public final int kind;
    public final AnalyticsListener.EventTime eventTime;
    public final int windowIndex;
    public final long timeMs;

    /**
     * Putting the index before the time marks kind 0. The other constructor takes them in swapped
     * order to mark kind 1, so the overload picked at the call site chooses the target.
     */
    public AnalyticsIndexTimeEvent(AnalyticsListener.EventTime time, int index, long timeMs) {
        this.kind = 0;
        this.eventTime = time;
        this.windowIndex = index;
        this.timeMs = timeMs;
    }

    public AnalyticsIndexTimeEvent(AnalyticsListener.EventTime eventTime, long timeMs, int index) {
        this.kind = 1;
        this.eventTime = eventTime;
        this.timeMs = timeMs;
        this.windowIndex = index;
    }

    @Override
    public final void invoke(Object obj) {
        // Every kind other than 0 takes the second branch.
        switch (kind) {
            case 0:
                DefaultAnalyticsCollector.P(eventTime, windowIndex, timeMs, (AnalyticsListener) obj);
                return;
            default:
                DefaultAnalyticsCollector.c(eventTime, windowIndex, timeMs, (AnalyticsListener) obj);
                return;
        }
    }
}
