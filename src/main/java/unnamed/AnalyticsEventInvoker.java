/*
 * Hands one analytics event to every AnalyticsListener in a ListenerSet. Each instance stores an
 * event time, a long value and a kind, and invoke passes all three to a static
 * DefaultAnalyticsCollector method chosen by kind.
 */
package unnamed;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet;

public final class AnalyticsEventInvoker implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    public final int kind;
    public final long timestamp;

    public AnalyticsEventInvoker(AnalyticsListener.EventTime eventTime, long j, int i) {
        this.kind = i;
        this.eventTime = eventTime;
        this.timestamp = j;
    }

    @Override
    public final void invoke(Object obj) {
        int i = this.kind;
        // The ListenerSet hands each listener over as Object, so anything that is not an
        // AnalyticsListener fails here with ClassCastException.
        AnalyticsListener analyticsListener = (AnalyticsListener) obj;
        // Kinds 0, 1 and 2 each select a fixed method, and every other value falls to the default
        // branch, so an out-of-range kind never throws.
        switch (i) {
            case 0:
                DefaultAnalyticsCollector.S(this.eventTime, this.timestamp, analyticsListener);
                return;
            case 1:
                DefaultAnalyticsCollector.C(this.eventTime, this.timestamp, analyticsListener);
                return;
            case 2:
                DefaultAnalyticsCollector.H(this.eventTime, this.timestamp, analyticsListener);
                return;
            default:
                DefaultAnalyticsCollector.U(this.eventTime, this.timestamp, analyticsListener);
                return;
        }
    }
}
