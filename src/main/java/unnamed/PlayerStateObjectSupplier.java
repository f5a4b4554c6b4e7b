/*
 * Supplies a value computed on each get from a player state and one extra object. The stored kind
 * chooses which SimpleBasePlayer static method runs and what type the object is cast to. Kinds 0
 * to 4 expect a SurfaceView, MediaMetadata, SurfaceHolder, PlaybackParameters or
 * TrackSelectionParameters, and any other kind expects a Size. A mismatched object fails its cast
 * only when get is called, not at construction.
 */
package unnamed;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.util.Size;
import com.google.common.base.Supplier;

public final class PlayerStateObjectSupplier implements Supplier
{
	public final SimpleBasePlayer.State state;
	public final Object value;
	public final int kind;

  public PlayerStateObjectSupplier(SimpleBasePlayer.State state, Object value, int kind)
  {
    this.kind = kind;
    this.state = state;
    this.value = value;
  }

  @Override
  public final Object get()
  {
    SimpleBasePlayer.State state = this.state;
    Object value = this.value;

    switch (kind) {
        case 0:
          return SimpleBasePlayer.y(state, (SurfaceView) value);
        case 1:
          return SimpleBasePlayer.R(state, (MediaMetadata) value);
        case 2:
          return SimpleBasePlayer.s(state, (SurfaceHolder) value);
        case 3:
          return SimpleBasePlayer.a0(state, (PlaybackParameters) value);
        case 4:
          return SimpleBasePlayer.F(state, (TrackSelectionParameters) value);
        default:
          return SimpleBasePlayer.E(state, (Size) value);
    }
  }
}
