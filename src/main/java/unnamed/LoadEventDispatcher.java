/*
 * Packages an ExoPlayer load event's time, load info and media data so that a ListenerSet can
 * deliver it to each registered listener. invoke casts the listener to AnalyticsListener and
 * forwards all four values to one of three static DefaultAnalyticsCollector methods, picked by the
 * kind fixed at construction. The same instance is reused for every listener in the set.
 */
package unnamed;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.util.ListenerSet;

public final class LoadEventDispatcher implements ListenerSet.Event
{
    /**
     * The event time reference
     */
    private final AnalyticsListener.EventTime eventTime;

    /**
     * The load event information
     */
    private final LoadEventInfo loadInfo;

    /**
     * The load event data
     */
    private final MediaLoadData loadData;

    /**
     * The event type
     */
    private final int kind;

    //#region Constructor

    public LoadEventDispatcher(
            AnalyticsListener.EventTime eventTime,
            LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData, int eventType)
    {
        super();

        this.kind = eventType;
        this.eventTime = eventTime;
        this.loadInfo = loadEventInfo;
        this.loadData = mediaLoadData;
    }

    //#endregion

    //#region Public methods

    @Override
    public final void invoke(Object listener)
    {
        // A listener that is not an AnalyticsListener fails here with ClassCastException.
        final AnalyticsListener target = (AnalyticsListener) listener;
        switch (this.kind)
        {
            case 0:
            {
                DefaultAnalyticsCollector.s(this.eventTime, this.loadInfo, this.loadData, target);
                break;
            }
            case 1:
            {
                DefaultAnalyticsCollector.y(this.eventTime, this.loadInfo, this.loadData, target);
                break;
            }
            // Every kind other than 0 or 1 is handled here.
            default: // 2
            {
                DefaultAnalyticsCollector.e(this.eventTime, this.loadInfo, this.loadData, target);
                break;
            }
        }
    }

    //#endregion
}
