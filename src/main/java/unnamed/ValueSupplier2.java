/*
 * Guava Supplier that, by kind, defers one of two ExoPlayer.Builder calls on a LoadControl or
 * reads an AtomicBoolean.
 */
package unnamed;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.common.base.Supplier;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ValueSupplier2 implements Supplier
{
	public final int kind;
	public final Object source;

	public ValueSupplier2(Object source, int kind)
	{
		this.kind = kind;
		this.source = source;
	}

	@Override
	public final Object get()
	{
		Object source = this.source;
		switch (this.kind)
		{
			case 0:
				return ExoPlayer.Builder.u((LoadControl) source);
			case 1:
				return ExoPlayer.Builder.a((LoadControl) source);
			// Every kind other than 0 and 1 reads the flag, so source must then be an
			// AtomicBoolean; the result is boxed.
			default:
				return ((AtomicBoolean) source).get();
		}
	}
}
