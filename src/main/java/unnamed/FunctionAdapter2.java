/*
 * Wraps one of three ExoPlayer calls as a Guava Function. The fixed first argument is kept in
 * target, and the second comes from apply's input, so one adapter can be applied to many inputs.
 */
package unnamed;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Track;
import com.google.android.exoplayer2.util.Clock;
import com.google.common.base.Function;

public final class FunctionAdapter2 implements Function {
    public final int selector;
    public final Object target;

    public FunctionAdapter2(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object apply(Object input) {
        // Selectors 0 and 1 treat target as an analytics collector and input as a clock. Any other
        // selector treats target as an MP4 extractor and passes the input track to modifyTrack. A
        // target or input of the wrong type throws ClassCastException.
        return switch (selector) {
            case 0 -> ExoPlayer.Builder.t((AnalyticsCollector) target,(Clock) input);
            case 1 -> ExoPlayer.Builder.g((AnalyticsCollector) target,(Clock) input);
            default -> ((FragmentedMp4Extractor) target).modifyTrack((Track) input);
        };
    }

}
