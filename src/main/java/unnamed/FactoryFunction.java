/*
 * Guava Function with no target, in which the kind picks one of two conversions of the argument.
 * Kind 0 builds a new DefaultAnalyticsCollector from a Clock. Every other kind passes an MP4 Track
 * to a static Mp4Extractor helper. The argument must have the type that the kind expects.
 */
package unnamed;

import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Track;
import com.google.android.exoplayer2.util.Clock;
import com.google.common.base.Function;

public final class FactoryFunction implements Function {
  public final int kind;

  @Override
  public final Object apply(Object value) {
    switch (kind) {
      default:
        Track track = (Track) value;
        return Mp4Extractor.a(track);

      case 0:
        Clock clock = (Clock) value;
        return new DefaultAnalyticsCollector(clock);
    }
  }

  public FactoryFunction(int i) {
    this.kind = i;
  }
}
