/*
 * Wraps an analytics event time and an exception as a ListenerSet event; invoke casts the
 * delivered listener to AnalyticsListener and hands all three to a static
 * DefaultAnalyticsCollector method picked by kind.
 */
package unnamed;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet;

public final class AnalyticsEventDispatch
	implements ListenerSet.Event
	{
	
	public final void invoke(Object obj)
		{
		AnalyticsListener aListener = (AnalyticsListener)obj;
		// Values 0, 1 and 2 each pick their own method; any other value, negative ones included,
		// falls to the default branch.
		switch (kind)
			{
			case 0:
				DefaultAnalyticsCollector.Y(eventTime, error, aListener);
				break;
			case 1:
				DefaultAnalyticsCollector.v(eventTime, error, aListener);
				break;
			case 2:
				DefaultAnalyticsCollector.d(eventTime, error, aListener);
				break;
			default:
				DefaultAnalyticsCollector.f0(eventTime, error, aListener);
				break;
			}
		}
	

  public AnalyticsEventDispatch(AnalyticsListener.EventTime time, Exception e, int which)
    {
		kind = which;
    eventTime = time;
		error = e;
    }
  

	public final int kind;
	

  public final AnalyticsListener.EventTime eventTime;
	
  
	public final Exception error;
	}
