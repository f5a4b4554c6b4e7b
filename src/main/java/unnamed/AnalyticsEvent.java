/*
 * Packages one analytics notification for a ListenerSet. It holds an event time and a window
 * index, and when invoked for each AnalyticsListener it forwards all three to one of six static
 * DefaultAnalyticsCollector handlers, picked by kind.
 */
package unnamed;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet;

public final class AnalyticsEvent implements ListenerSet.Event {
	public final int kind;

	public final AnalyticsListener.EventTime eventTime;

	public final int windowIndex;

	public AnalyticsEvent(AnalyticsListener.EventTime eventTime, int windowIndex, int kind) {
		this.kind = kind;
		this.eventTime = eventTime;
		this.windowIndex = windowIndex;
	}

	@Override
	public final void invoke(Object param1) {
		// The argument must be an AnalyticsListener, or the cast throws before any handler runs.
		switch (kind) {
			case 0:
				DefaultAnalyticsCollector.o(eventTime, windowIndex, (AnalyticsListener) param1);
				return;
			case 1:
				DefaultAnalyticsCollector.f(eventTime, windowIndex, (AnalyticsListener) param1);
				return;
			case 2:
				DefaultAnalyticsCollector.r(eventTime, windowIndex, (AnalyticsListener) param1);
				return;
			case 3:
				DefaultAnalyticsCollector.V(eventTime, windowIndex, (AnalyticsListener) param1);
				return;
			case 4:
				DefaultAnalyticsCollector.m(eventTime, windowIndex, (AnalyticsListener) param1);
				return;
			// Kinds 0 to 4 each have their own handler, while 5 and any other value, negatives
			// included, reach A.
			default:
				DefaultAnalyticsCollector.A(eventTime, windowIndex, (AnalyticsListener) param1);
		}
	}
}
