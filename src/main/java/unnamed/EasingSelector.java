/*
 * Compose easing that picks one of six library easing functions by index. Any other index falls
 * back to a different easing curve.
 */
package unnamed;

import androidx.compose.animation.core.Easing;
import androidx.compose.animation.core.EasingFunctionsKt;
import androidx.compose.animation.core.EasingKt;

public final class EasingSelector implements Easing
{

	public final int index;


	public EasingSelector(final int index)
	{
		this.index = index;

		return;
	}


	@Override
	public final float transform(final float t)
	{
		// Indexes 0 to 5 map to a, d, c, b, f and e in that order, and negative or larger values
		// use EasingKt.a.
		switch (this.index)
		{
			case 0:
			{ return EasingFunctionsKt.a(t); }

			case 1:
			{ return EasingFunctionsKt.d(t); }

			case 2:
			{ return EasingFunctionsKt.c(t); }

			case 3:
			{ return EasingFunctionsKt.b(t); }

			case 4:
			{ return EasingFunctionsKt.f(t); }

			case 5:
			{ return EasingFunctionsKt.e(t); }


			default:
			{ return EasingKt.a(t); }
		}
	}
}
