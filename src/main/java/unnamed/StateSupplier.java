/*
 * Guava Supplier that defers one of three static SimpleBasePlayer calls, each given the stored
 * player state and flag.
 */
package unnamed;

import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.common.base.Supplier;

public final class StateSupplier implements Supplier
{
	public final int kind;
	public final SimpleBasePlayer.State state;
	public final boolean flag;

	public StateSupplier(SimpleBasePlayer.State state, boolean flag, int kind)
	{
		this.kind = kind;
		this.state = state;
		this.flag = flag;
	}

	@Override
	public final Object get()
	{
		switch(this.kind)
		{
		case 0:
		{
			return SimpleBasePlayer.P(this.state, this.flag);
		}
		case 1:
		{
			return SimpleBasePlayer.x(this.state, this.flag);
		}
		// Kinds 0 and 1 are explicit; every other kind takes this default call.
		default:
		{
			return SimpleBasePlayer.J(this.state, this.flag);
		}
		}
	}
}
