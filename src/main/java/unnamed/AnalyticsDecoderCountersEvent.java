/*
 * Adapts one decoder-counters analytics event to ExoPlayer's ListenerSet.Event so that it can be
 * delivered to each registered AnalyticsListener. The event time and DecoderCounters are captured
 * at construction, and invoke hands them, together with the listener, to one of four static
 * DefaultAnalyticsCollector helpers chosen by the selector.
 */
package unnamed;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.util.ListenerSet;

public final class AnalyticsDecoderCountersEvent implements ListenerSet.Event {
    /**
     * Chooses the collector helper: 0, 1 and 2 map to their own helpers, and every other value
     * goes to the last helper.
     */
    public final int selector;
    public final AnalyticsListener.EventTime eventTime;
    public final DecoderCounters counters;

    public AnalyticsDecoderCountersEvent(
            AnalyticsListener.EventTime eventTime,
            int selector,
            DecoderCounters counters
    ) {
        this.selector = selector;
        this.eventTime = eventTime;
        this.counters = counters;
    }

    @Override
    public final void invoke(Object listener) {
        int selector = this.selector;
        // The listener arrives untyped from ListenerSet, so a listener that is not an
        // AnalyticsListener throws ClassCastException before any helper runs.
        AnalyticsListener analyticsListener = (AnalyticsListener) listener;
        switch (selector) {
            case 0:
                DefaultAnalyticsCollector.i(eventTime, counters, analyticsListener);
                return;
            case 1:
                DefaultAnalyticsCollector.b(eventTime, counters, analyticsListener);
                return;
            case 2:
                DefaultAnalyticsCollector.p(eventTime, counters, analyticsListener);
                return;
            default:
                DefaultAnalyticsCollector.a0(eventTime, counters, analyticsListener);
        }
    }
}
