/*
 * Carries one format-change analytics event through a ListenerSet. The listener set calls invoke
 * once for each registered listener. The kind chosen at construction picks which of two
 * DefaultAnalyticsCollector static helpers receives the stored event time, format, decoder-reuse
 * evaluation and that listener.
 */
package unnamed;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.util.ListenerSet;

public final class AnalyticsFormatEvent implements ListenerSet.Event {
    public final Format format;
    /**
     * 0 selects d0; any other value, not only 1, selects e0.
     */
    public final int kind;
    public final AnalyticsListener.EventTime eventTime;
    public final DecoderReuseEvaluation reuseEvaluation;

    public AnalyticsFormatEvent(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation reuseEvaluation, int kind) {
        this.kind = kind;
        this.eventTime = eventTime;
        this.format = format;
        this.reuseEvaluation = reuseEvaluation;
    }

    @Override
    public final void invoke(Object obj) {
        switch(kind) {
            case 0:
                DefaultAnalyticsCollector.d0(eventTime, format, reuseEvaluation, (AnalyticsListener) obj);
                break;
            default:
                DefaultAnalyticsCollector.e0(eventTime, format, reuseEvaluation, (AnalyticsListener) obj);
        }
    }
}
