/*
 * Supplier that passes its stored SimpleBasePlayer.State to one of seven static SimpleBasePlayer
 * methods, chosen by the kind given at construction, and returns that method's result.
 */
package unnamed;

import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.common.base.Supplier;

public final class PlayerStateSupplier implements Supplier
{

  @Override
  public final Object get()
  {
    switch (this.kind)
    {
      case 0:
      return SimpleBasePlayer.r(this.state);
      case 1:
      return SimpleBasePlayer.O(this.state);
      case 2:
      return SimpleBasePlayer.l(this.state);
      case 3:
      return SimpleBasePlayer.B(this.state);
      case 4:
      return SimpleBasePlayer.c0(this.state);
      case 5:
      return SimpleBasePlayer.M(this.state);
      // Kinds 0 to 5 each pick their own method; every other value falls through to this one.
      default:
      return SimpleBasePlayer.e(this.state);
    }
  }

  public final int kind;
  public final SimpleBasePlayer.State state;

  public PlayerStateSupplier(SimpleBasePlayer.State state, int kind)
  {
    this.kind = kind;
    this.state = state;
  }
}
