/*
 * Wraps one player error and its event time as a ListenerSet event, so every listener the set
 * delivers it to receives the same error. The stored type chooses which listener callback receives
 * it.
 */
package unnamed;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet;

public final class PlayerErrorEvent implements ListenerSet.Event
{
    public final PlaybackException error;
    public final int eventType;

    public final AnalyticsListener.EventTime eventTime;

    public PlayerErrorEvent(AnalyticsListener.EventTime eventTime, PlaybackException error, int eventType)
    {
        this.eventType = eventType;
        this.eventTime = eventTime;
        this.error = error;
    }

    @Override
    public final void invoke(Object analyticsListener)
    {
        int eventType = this.eventType;
        // The listener set passes each listener as an Object, and anything other than an
        // AnalyticsListener fails this cast.
        AnalyticsListener listener = (AnalyticsListener) analyticsListener;

        // Type 0 reports the error; every other value reports a change of the error.
        switch (eventType) {
            case 0:
                listener.onPlayerError(this.eventTime, this.error);
                return;
            default:
                listener.onPlayerErrorChanged(this.eventTime, this.error);
        }
    }
}
