/*
 * A Guava Supplier that holds a player state and an int, and calls one of two SimpleBasePlayer
 * static methods with them only when get runs.
 */
package unnamed;

import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.common.base.Supplier;

public final class PlayerStateIntSupplier implements Supplier {
    public final int kind;
    public final SimpleBasePlayer.State state;
    public final int value;

    public PlayerStateIntSupplier(final SimpleBasePlayer.State state, final int value, final int kind) {
        this.kind = kind;
        this.state = state;
        this.value = value;
    }

    @Override
    public final Object get() {
        // Kind 0 calls c and every other kind calls D, both with the same state and value.
        switch (this.kind) {
            case 0: {
                return SimpleBasePlayer.c(this.state, this.value);
            }
            default:
                return SimpleBasePlayer.D(this.state, this.value);
        }
    }
}
