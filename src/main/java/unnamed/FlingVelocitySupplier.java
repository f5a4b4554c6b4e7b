/*
 * Supplies a ViewConfiguration's scaled fling velocity limit on demand: kind 0 gives the maximum,
 * and every other kind the minimum, boxed as an Integer.
 */
package unnamed;

import android.view.ViewConfiguration;

import androidx.core.util.Supplier;

public final class FlingVelocitySupplier implements Supplier
{
	public final int kind;

	public final ViewConfiguration configuration;

	public FlingVelocitySupplier(final ViewConfiguration vc, final int kind)
	{
		this.kind = kind;
		this.configuration = vc;
	}

	@Override
	public final Object get()
	{
		switch(this.kind)
		{
			case 0:
				return this.configuration.getScaledMaximumFlingVelocity();
			default:
				return this.configuration.getScaledMinimumFlingVelocity();
		}
	}
}
