/*
 * Forwards each animation frame to one of two static AppBarLayout helpers, chosen by mode. Each
 * call passes the stored layout and shape drawable along with the running animator.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.shape.MaterialShapeDrawable;

public final class AppBarLayoutUpdate implements ValueAnimator.AnimatorUpdateListener
{

	public final int mode;

	public final AppBarLayout layout;

	public final MaterialShapeDrawable drawable;


	public AppBarLayoutUpdate(final AppBarLayout layout, final MaterialShapeDrawable drawable, final int mode)
	{
		this.mode = mode;

		this.layout = layout;

		this.drawable = drawable;

		return;
	}


	@Override
	public final void onAnimationUpdate(final ValueAnimator animator)
	{
		// Mode 0 goes to a, and every other value goes to b, not just 1.
		switch (this.mode)
		{
			case 0:
			{
				AppBarLayout.a(this.layout, this.drawable, animator);

				return;
			}

			default:
			{
				AppBarLayout.b(this.layout, this.drawable, animator);

				return;
			}
		}
	}
}
