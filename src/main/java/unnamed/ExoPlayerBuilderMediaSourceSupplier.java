/*
 * Wraps a MediaSource.Factory as a Guava Supplier: each get call passes the stored factory to one
 * of four static ExoPlayer.Builder methods chosen by kind and returns whatever that method
 * returns.
 */
package unnamed;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.common.base.Supplier;

public final class ExoPlayerBuilderMediaSourceSupplier implements Supplier {

    public final int kind;
    public final MediaSource.Factory mediaSourceFactory;

    public ExoPlayerBuilderMediaSourceSupplier(MediaSource.Factory mediaSourceFactory, int kind) {
        this.kind = kind;
        this.mediaSourceFactory = mediaSourceFactory;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                return ExoPlayer.Builder.r(mediaSourceFactory);
            case 1:
                return ExoPlayer.Builder.c(mediaSourceFactory);
            case 2:
                return ExoPlayer.Builder.e(mediaSourceFactory);
            // Kinds 0 to 2 match exactly; every other value, negative ones included, goes to l.
            default:
                return ExoPlayer.Builder.l(mediaSourceFactory);
        }
    }
}
