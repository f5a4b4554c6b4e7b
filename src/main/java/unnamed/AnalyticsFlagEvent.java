/*
 * Adapts one analytics callback to ListenerSet.Event. It holds an event time, a boolean flag and a
 * selector. When the set delivers the event, it casts the listener to AnalyticsListener and passes
 * all three values to one of four static DefaultAnalyticsCollector methods.
 */
package unnamed;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet;

public final class AnalyticsFlagEvent implements ListenerSet.Event {
   @Override
   public final void invoke(Object listener) {
      // Selectors 0, 1 and 2 each pick their own method, and every other value falls through to
      // the fourth, so the selector is never rejected.
      switch(this.eventType) {
      case 0:
         DefaultAnalyticsCollector.q0(this.eventTime, this.flag, (AnalyticsListener)listener);
         return;
      case 1:
         DefaultAnalyticsCollector.G(this.eventTime, this.flag, (AnalyticsListener)listener);
         return;
      case 2:
         DefaultAnalyticsCollector.x(this.eventTime, this.flag, (AnalyticsListener)listener);
         return;
      default:
         DefaultAnalyticsCollector.L(this.eventTime, this.flag, (AnalyticsListener)listener);
      }
   }

   public AnalyticsFlagEvent(AnalyticsListener.EventTime eventTime, int eventType, boolean flag) {
      this.eventType = eventType;
      this.eventTime = eventTime;
      this.flag = flag;
   }

   public final int eventType;
   public final AnalyticsListener.EventTime eventTime;
   public final boolean flag;
}
