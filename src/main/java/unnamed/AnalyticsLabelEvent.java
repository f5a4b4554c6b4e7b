/*
 * Carries an event time, a label and an integer selector as a ListenerSet event. When the listener
 * set delivers it to each AnalyticsListener, invoke forwards all three to one of two static
 * DefaultAnalyticsCollector methods, chosen by the selector.
 */
package unnamed;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet;

public final class AnalyticsLabelEvent implements ListenerSet.Event {
    /**
     * Picks the target method: 0 routes to DefaultAnalyticsCollector.a, and any other value routes
     * to i0.
     */
    public final int eventType;
    public final AnalyticsListener.EventTime eventTime;
    public final String label;

    public AnalyticsLabelEvent(AnalyticsListener.EventTime eventTime, String label, int eventType) {
        this.eventType = eventType;
        this.eventTime = eventTime;
        this.label = label;
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object obj) {
        int eventType=this.eventType;
        AnalyticsListener.EventTime eventTime=this.eventTime;
        String label=this.label;
        // The listener set passes each listener as a plain Object, so a registered listener that
        // is not an AnalyticsListener throws ClassCastException here.
        AnalyticsListener listener=(AnalyticsListener)obj;
        if(eventType!=0){
            DefaultAnalyticsCollector.i0(eventTime, label, listener);
        }
        else{
            DefaultAnalyticsCollector.a(eventTime, label, listener);}
    }
}
