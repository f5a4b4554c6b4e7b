/*
 * Packages an analytics event time, a boolean and an int so that a ListenerSet can replay them to
 * each AnalyticsListener it passes to invoke. The invoke method forwards all three values and the
 * listener to one of three static DefaultAnalyticsCollector methods, chosen by kind: 0 picks l, 1
 * picks Q, and any other value picks R.
 */
package unnamed;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet;

public final class AnalyticsEventNotifier implements ListenerSet.Event {
    public final int kind;
    public final AnalyticsListener.EventTime eventTime;
    public final boolean flag;
    public final int index;


    public AnalyticsEventNotifier(AnalyticsListener.EventTime eventTime, boolean flag, int index, int kind) {
        this.kind=kind;
        this.eventTime=eventTime;
        this.flag=flag;
        this.index=index;
    }

    /**
     * Always sets kind to 2, which sends invoke to the default branch. The index and flag
     * arguments arrive in the opposite order from the four-argument constructor.
     */
    public AnalyticsEventNotifier(AnalyticsListener.EventTime eventTime, int index, boolean flag) {
        this.kind=2;
        this.eventTime=eventTime;
        this.index=index;
        this.flag=flag;

    }

    public final void invoke(Object target) {
        switch (this.kind){
            case 0:
                DefaultAnalyticsCollector.l(this.eventTime, this.index, this.flag, (AnalyticsListener)target);
                return;
            case 1:
                DefaultAnalyticsCollector.Q(this.eventTime, this.index, this.flag, (AnalyticsListener)target);
                return;
            default:
                DefaultAnalyticsCollector.R(this.eventTime, this.index, this.flag, (AnalyticsListener)target);
        }

    }
}
