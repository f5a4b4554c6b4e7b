/*
 * Supplier that gives ExoPlayer.Builder its components lazily: each get call passes the stored
 * context to the static builder helper chosen by mode, and returns that helper's result.
 */
package unnamed;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.common.base.Supplier;

/**
 * Supplier for ExoPlayer.Builder. Modes 0 to 4 each pick a factory, and any other mode uses j;
 * each gets the context.
 */
public final class ExoPlayerBuilderContextSupplier implements Supplier {
    /**
     * Fixed at construction, so a given supplier instance always calls the same helper.
     */
    public final int mode;
    public final Context mContext;

    public ExoPlayerBuilderContextSupplier(Context context, int mode) {
        this.mode = mode;
        this.mContext = context;
    }

    @Override // com.google.common.base.Supplier
    public final Object get() {
        int mode = this.mode;
        Context context = this.mContext;
        switch (mode) {
            case 0:
                return ExoPlayer.Builder.m(context);
            case 1:
                return ExoPlayer.Builder.i(context);
            case 2:
                return ExoPlayer.Builder.p(context);
            case 3:
                return ExoPlayer.Builder.k(context);
            case 4:
                return ExoPlayer.Builder.b(context);
            default:
                return ExoPlayer.Builder.j(context);
        }
    }
}
