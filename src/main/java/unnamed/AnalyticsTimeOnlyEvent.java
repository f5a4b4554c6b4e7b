/*
 * Turns one analytics event time into a ListenerSet event, so that a listener set can deliver it
 * to each registered AnalyticsListener. The constructor stores the time and a type code. invoke
 * casts the listener and passes it, with the time, to the static DefaultAnalyticsCollector method
 * that the code selects.
 */
package unnamed;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet;

public final class AnalyticsTimeOnlyEvent implements ListenerSet.Event {
    /**
     * Selects the collector method in invoke. Codes 0 through 5 each have their own branch; any
     * other value, including a negative one, takes the default branch.
     */
    public final int type;
    public final AnalyticsListener.EventTime eventTime;

    public AnalyticsTimeOnlyEvent(AnalyticsListener.EventTime eventTime, int i) {
        this.type = i;
        this.eventTime = eventTime;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        int i = this.type;
        AnalyticsListener.EventTime eventTime = this.eventTime;
        // The cast throws ClassCastException if the set passes an object that is not an
        // AnalyticsListener.
        AnalyticsListener analyticsListener = (AnalyticsListener) obj;
        switch (i) {
            case 0:
                DefaultAnalyticsCollector.l0(eventTime, analyticsListener);
                return;
            case 1:
                DefaultAnalyticsCollector.I(eventTime, analyticsListener);
                return;
            case 2:
                DefaultAnalyticsCollector.j(eventTime, analyticsListener);
                return;
            case 3:
                DefaultAnalyticsCollector.N(eventTime, analyticsListener);
                return;
            case 4:
                DefaultAnalyticsCollector.B(eventTime, analyticsListener);
                return;
            case 5:
                DefaultAnalyticsCollector.r0(eventTime, analyticsListener);
                return;
            default:
                DefaultAnalyticsCollector.k0(eventTime, analyticsListener);
                return;
        }
    }
}
