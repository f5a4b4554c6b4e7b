/*
 * Supplies the result of one of two static ExoPlayer.Builder methods, d for type 0 and n for any
 * other type. Each is given the TrackSelector stored at construction.
 */
package unnamed;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.common.base.Supplier;

public final class SwitchingSupplier implements Supplier {

    public final TrackSelector selector;
    public final int type;

    public SwitchingSupplier(TrackSelector selector, int type) {
        this.type = type;
        this.selector = selector;
    }

    @Override
    public final Object get(){
        switch (type) {
            case 0:
                return ExoPlayer.Builder.d(selector);
            default:
                return ExoPlayer.Builder.n(selector);
        }
    }
}
