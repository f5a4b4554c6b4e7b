/*
 * Guava Supplier that produces a value from the stored RenderersFactory by calling one of four
 * static ExoPlayer.Builder methods, chosen by kind. Each get call invokes the chosen method again.
 */
package unnamed;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.common.base.Supplier;

public final class ExoPlayerBuilderSupplier implements Supplier {
    public final int kind;

    public final RenderersFactory factory;

    public ExoPlayerBuilderSupplier(RenderersFactory factory, int kind) {
        this.kind = kind;
        this.factory = factory;
    }

    @Override
    public final Object get() {
        // Kind 3 and any unlisted value share the default branch.
        switch (kind) {
            case 0:
                return ExoPlayer.Builder.h(factory);
            case 1:
                return ExoPlayer.Builder.f(factory);
            case 2:
                return ExoPlayer.Builder.v(factory);
            default:
                return ExoPlayer.Builder.q(factory);
        }
    }
}
