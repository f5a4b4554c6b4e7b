/*
 * Guava Supplier that always returns the BandwidthMeter captured at construction, whatever the
 * selector.
 */
package unnamed;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.common.base.Supplier;

public final class PlayerSupplier implements Supplier {
    public final int selector;
    public final BandwidthMeter bandwidthMeter;

    public PlayerSupplier(BandwidthMeter bandwidthMeter, int selector) {
        this.selector = selector;
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public final Object get() {
        int selector = this.selector;
        BandwidthMeter bandwidthMeter = this.bandwidthMeter;
        // The selector has no effect on the result, since every branch returns the same captured
        // instance without creating a new one.
        switch (selector) {
            case 0:
                // Both are the builder's suppliers of the meter it was given.
                return bandwidthMeter;
            default:
                return bandwidthMeter;
        }
    }
}
